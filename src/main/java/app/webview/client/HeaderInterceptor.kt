/*
 * Prepares each OkHttp request sent for a WebView resource request. It adds a version header when
 * none is present, replaces User-Agent with the WebView's value or App.userAgent, and forces
 * Connection: close.
 */
package app.webview.client

import android.webkit.WebResourceRequest

import com.fenlenex.hxxfapp.App

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class HeaderInterceptor(private val request: WebResourceRequest) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder: Request.Builder = chain.request().newBuilder()
        if (chain.request().headers.none { it.first == "version" }) builder.addHeader("version", "1.8.5")
        // The WebView's own User-Agent wins, and App.userAgent is used only when that header is
        // missing.
        val userAgent = request.requestHeaders["User-Agent"] ?: App.userAgent
        if (userAgent != null) {
            // OkHttp rejects header values with non-ASCII characters, so the value is escaped
            // before it is added.
            builder.removeHeader("User-Agent")
            // Characters outside printable ASCII are written as \uXXXX escapes
            builder.addHeader("User-Agent", userAgent.map { if (it.code in 0x20..0x7e) it.toString() else String.format("\\u%04x", it.code) }.fold("") { x, y -> x + y })
        }
        builder.header("Connection", "close")
        return chain.proceed(builder.build())
    }
}
