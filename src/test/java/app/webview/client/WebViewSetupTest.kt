/*
 * These Robolectric tests cover the origin WebView's request interception. interceptSearch signs
 * in, binds a listener to an ActionCancelableWebView, and hands that view's own WebViewClient a
 * page GET for a client search on StandIn.baseUrl. The GET carries the token and tenant id stored
 * in App.preferences. One test checks the intercepted response's status, CORS header and body. The
 * other listens on OkHttpClient's java.util.logging logger and runs both the intercepted search
 * and a ClueRepository search. It then checks that the member's token appears nowhere in that log
 * or in ShadowLog.
 */
package app.webview.client

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import app.repository.ClueRepository
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.wedgit.webview.origin.ActionCancelableWebView
import f.k.a.p.webview.WebViewListener
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import testsupport.StandIn
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

@RunWith(RobolectricTestRunner::class)
class WebViewSetupTest {

    /** The page's GET of a client search, intercepted by the WebView's client. */
    private fun interceptSearch(): WebResourceResponse {
        // This must run before the request is built, because the headers read the token and tenant
        // id from App.preferences.
        StandIn.signIn()
        val webView = ActionCancelableWebView(RuntimeEnvironment.getApplication(), null)
        webView.bind(object : WebViewListener {
            override fun onLoaded() {}
            override fun onTitleChanged(title: String?) {}
            override fun shouldOverrideUrl(url: String?) = false
        })
        val request = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(StandIn.baseUrl + "api/popularize/app_member_customer/_search/陈")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            // getString with a non-null default returns that default for a missing key, so the !!
            // here cannot fail.
            override fun getRequestHeaders() = mapOf(
                "Authorization" to App.preferences.getString("key_user_token", "")!!,
                "tenantId" to App.preferences.getString("key_user_tenant_id", "")!!
            )
        }

        // The !! fails the test when the client returns null, that is, when it declines to
        // intercept the request.
        return shadowOf(webView).webViewClient.shouldInterceptRequest(webView, request)!!
    }

    @Test
    fun pageGetToTheApiHostIsFetchedNativelyWithItsHeadersAndAnsweredWithCors() {
        val response = interceptSearch()

        assertEquals(200, response.statusCode)
        assertEquals("*", response.responseHeaders["Access-Control-Allow-Origin"])
        val body = response.data.reader().readText()
        // The body is passed as the failure message, so a mismatch shows the whole response. The
        // JSON code is the string "200", not a number.
        assertTrue(body, body.contains("\"code\":\"200\"") && body.contains("陈先生"))
    }

    /** The token on the page's intercepted requests and on the app's own calls is kept out of the device's log. */
    @Test
    fun theTokenStaysOutOfTheLog() {
        val okHttpLog = mutableListOf<String>()
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { okHttpLog += record.message }
            override fun flush() {}
            override fun close() {}
        }
        // java.util.logging loggers are shared across the JVM, so the handler is detached again
        // once both calls are done.
        Logger.getLogger(OkHttpClient::class.java.name).addHandler(handler)

        interceptSearch()
        runBlocking { ClueRepository.getInstance().searchClients("陈") }
        Logger.getLogger(OkHttpClient::class.java.name).removeHandler(handler)

        val logged = okHttpLog + ShadowLog.getLogs().map { it.msg }
        // Requiring at least two Authorization lines proves that both the intercepted path and the
        // repository path logged headers, so the next check is not passed vacuously.
        assertTrue(logged.count { it.startsWith("Authorization") } >= 2)
        assertTrue(logged.none { StandIn.member().token in it })
    }
}
