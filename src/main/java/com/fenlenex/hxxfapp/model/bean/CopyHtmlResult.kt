/*
 * Carries copied HTML, its plain text, and a mutable parse outcome that starts as processing.
 */
package com.fenlenex.hxxfapp.model.bean

/**
 * 复制的HTML解析结果
 * @param plainText 去除所有HTML标签的纯明文
 * @param rawHtml 原始HTML内容
 */
data class CopyHtmlResult(
    val plainText: String,
    val rawHtml: String,
    var parseState: Int = 0,
    var parseResult: String? = null,
    var parseTagName: String? = null
) {
    companion object {
        /**
         * The default parse state is 0, processing; 1 is failure and 2 is success.
         */
        const val PARSE_STATE_PROCESSING: Int = 0
        const val PARSE_STATE_FAIL: Int = 1
        const val PARSE_STATE_SUCCESS: Int = 2
    }
}
