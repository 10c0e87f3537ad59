/*
 * Copies the WebView request's User-Agent, or App.userAgent when it has none, onto each OkHttp
 * request, and adds a version header if one is missing.
 */
package app.webview.client2

import com.fenlenex.hxxfapp.App
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor(private val request: WebResourceRequest) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val newBuilder = original.newBuilder()
        // The name check is exact and case-sensitive.
        if (!original.headers.any { it.first == "version" }) { newBuilder.addHeader("version", "1.8.5") }
        // Characters outside printable ASCII are written as escaped hex code points so the header value stays valid
        (request.requestHeaders["User-Agent"] ?: App.userAgent)?.let { newBuilder.removeHeader("User-Agent").addHeader("User-Agent", it.toCharArray().fold("") { acc, hChar ->
            val h = if (hChar.code > 0x1F && hChar.code < 0x7F) { hChar } else {
                String.format("\\u%04x",  hChar.code)
            }
            "$acc$h"
        }) }
        return chain.proceed(newBuilder.build())
    }
}
