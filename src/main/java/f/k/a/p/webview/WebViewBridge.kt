/*
 * Common contract for native WebView implementations: attach, load URLs, run scripts, add
 * JavaScript interfaces, go back, scroll and save or restore state.
 */
package f.k.a.p.webview

import android.app.Activity
import android.os.Bundle

/**
 * 用于桥接各种原生WebView实现。
 */

interface WebViewBridge {
    fun attach(activity: Activity?)
    fun addJavascriptInterface(obj: Any?, interfaceName: String?)
    fun scrollTo(x: Int, y: Int)
    fun evaluateJavascript(script: String, callback: ((String) -> Unit)?)
    fun canGoBack(): Boolean
    fun goBack()
    fun loadUrl(url: String)
    fun restoreState(inState: Bundle?)
    fun saveState(outState: Bundle)
}
