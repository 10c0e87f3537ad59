/*
 * Declares a store for the last copied plain text and HTML.
 */
package data.api

import com.fenlenex.hxxfapp.model.bean.CopyHtmlResult
import com.fenlenex.hxxfapp.model.bean.Result

/**
 * Content is set as two strings and read back as a CopyHtmlResult.
 */
interface CopyHtmlSource {

    /**
     * 获取复制的HTML内容
     */
    suspend fun getCopyHtml(): Result<CopyHtmlResult>

    /**
     * 设置复制内容
     */
    suspend fun setClipboardContent(plainText: String, rawHtml: String)
}
