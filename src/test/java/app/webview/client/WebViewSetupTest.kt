/*
 * Checks request interception in ActionCancelableWebView's WebViewClient. A page GET to the API
 * host, carrying the signed-in token and tenant id as headers, is answered by
 * shouldInterceptRequest itself with status 200, a wildcard CORS origin and the API's JSON.
 */
package app.webview.client

import android.net.Uri
import android.webkit.WebResourceRequest
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.wedgit.webview.origin.ActionCancelableWebView
import f.k.a.p.webview.WebViewListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.StandIn

@RunWith(RobolectricTestRunner::class)
class WebViewSetupTest {

    @Test
    fun pageGetToTheApiHostIsFetchedNativelyWithItsHeadersAndAnsweredWithCors() {
        StandIn.signIn()
        val webView = ActionCancelableWebView(RuntimeEnvironment.getApplication(), null)
        // A listener is bound before the client is read, and its callbacks do nothing here.
        webView.bind(object : WebViewListener {
            override fun onLoaded() {}
            override fun onTitleChanged(title: String?) {}
            override fun shouldOverrideUrl(url: String?) = false
        })
        // A hand-built request, so the test controls the URL, method and headers passed in.
        val request = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(StandIn.baseUrl + "api/popularize/app_member_customer/_search/陈")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            // The headers come from the preferences that StandIn.signIn filled, under the same
            // keys.
            override fun getRequestHeaders() = mapOf(
                "Authorization" to App.preferences.getString("key_user_token", "")!!,
                "tenantId" to App.preferences.getString("key_user_tenant_id", "")!!
            )
        }

        val response = shadowOf(webView).webViewClient.shouldInterceptRequest(webView, request)!!

        assertEquals(200, response.statusCode)
        assertEquals("*", response.responseHeaders["Access-Control-Allow-Origin"])
        val body = response.data.reader().readText()
        // The body doubles as the failure message so a mismatch shows what came back; the code is
        // matched as the JSON string "200", not a number.
        assertTrue(body, body.contains("\"code\":\"200\"") && body.contains("陈先生"))
    }
}
