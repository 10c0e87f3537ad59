/*
 * Receives the value a JavaScript call returned. When nothing came back, it moves the web view
 * back one page if it has history.
 */
package com.fenlenex.hxxfapp.ui.main

import app.attributes.logDebug

/**
 *  js函数执行结果回调
 *     结果为空时, 若 WebView 可后退则后退
 * @param jsFunc String
 */
class JsFunctionResultCallback(private val jsFunc: String,
    private val    mainActivity: MainActivity ) : (String?) -> Unit {
    override fun invoke(result: String?) {
        handleJsResult(result)
    }

    fun handleJsResult(result: String?) {
        "$jsFunc = $result isNullOrBlank = ${result.isNullOrBlank()}".logDebug("MainActivity")


        // A blank result and the text null, in any letter case, both count as no result.
        if (result.isNullOrBlank() || result.equals("null", ignoreCase = true)) {
            // js 没有返回结果, 由 WebView 后退
            if (mainActivity.webViewHolder.canGoBack())  mainActivity.webViewHolder.goBack()
        }
    }
}
