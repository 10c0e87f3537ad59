/*
 * Callbacks for page events; only onProgress has a default, empty body.
 */
package f.k.a.p.webview

interface WebViewListener {
    fun onLoaded()
    fun onProgress(progress: Int) {
    }
    fun onTitleChanged(title: String?)
    fun shouldOverrideUrl(url: String?): Boolean
}
