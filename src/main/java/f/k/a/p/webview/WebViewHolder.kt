/*
 * Forwards every call unchanged to a WebViewBridge. The only additions are a debug log of each
 * script before it is evaluated and an optional callback after attach.
 */
package f.k.a.p.webview

import android.app.Activity
import android.os.Bundle
import app.attributes.logDebug

/**
 * Holds a webview bridge and performs operations on it.
 */
class WebViewHolder(private val bridge: WebViewBridge) {

    companion object

    /**
     * onComplete runs synchronously once bridge.attach returns; both parameters default to null.
     */
    fun attach(activity: Activity? = null, onComplete: (() -> Unit)? = null) {
        bridge.attach(activity)
        onComplete?.invoke()
    }

    fun loadUrl(url: String) {
        bridge.loadUrl(url)
    }

    fun addJsInterface(obj: Any?, interfaceName: String?) {
        bridge.addJavascriptInterface(obj, interfaceName)
    }

    fun saveState(outState: Bundle) {
        bridge.saveState(outState)
    }

    fun restoreState(inState: Bundle?) {
        bridge.restoreState(inState)
    }

    fun canGoBack(): Boolean {
        return bridge.canGoBack()
    }

    fun goBack() {
        bridge.goBack()
    }

    /**
     * A (String?) -> Unit callback can be passed where the bridge expects (String) -> Unit,
     * because function parameter types are contravariant.
     */
    fun evaluateJavascript(script: String, callback: ((String?) -> Unit)? = null) {
        ("evaluateJavascript " + script).logDebug("WebViewHolder")
        bridge.evaluateJavascript(script, callback)
    }

    fun scrollTo(x: Int, y: Int) {
        bridge.scrollTo(x, y)
    }
}
