package app.webview.client2

import com.fenlenex.hxxfapp.wedgit.webview.x5.TencentWebView
import f.k.a.p.webview.WebViewListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TencentWebViewBridgeTest {

    /** The X5 view (the start's choice where the system WebView is too old): scrolling the bridge moves its page. */
    @Test
    fun scrollToMovesThePage() {
        val webView = TencentWebView(RuntimeEnvironment.getApplication(), null)
        val bridge = webView.createBridge(object : WebViewListener {
            override fun onLoaded() {}
            override fun onTitleChanged(title: String?) {}
            override fun shouldOverrideUrl(url: String?) = false
        })

        bridge.scrollTo(0, 300)

        assertEquals(300, webView.view.scrollY)
    }
}
