/*
 * Wires a web view to a WebViewListener and returns a WebViewBridge that forwards calls to it. The
 * chrome and page clients mostly log each callback and defer to the SDK default. Progress, page
 * title, loaded signals and URL-override decisions go to the listener. One path does real work:
 * matching GET requests are fetched again with OkHttp and answered with CORS headers added. The
 * clients are installed when createBridge runs, before attach is called on the bridge.
 */
package app.webview.client2

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.View
import app.attributes.AppConstants
import app.attributes.CREDENTIAL_HEADERS
import app.attributes.logInfo
import app.attributes.withoutCredentials
import okhttp3.Headers.Companion.toHeaders
import f.k.a.p.webview.WebViewBridge
import f.k.a.p.webview.WebViewListener
import com.fenlenex.hxxfapp.wedgit.webview.x5.TencentWebView
import com.tencent.smtt.export.external.interfaces.ClientCertRequest
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import java.util.Date
import java.util.concurrent.TimeUnit

 /**
  * Replaces the receiver's webChromeClient and webViewClient as a side effect, so calling this
  * again swaps the listener for a new one.
  */
 fun TencentWebView.createBridge(clientApi: WebViewListener): WebViewBridge {
    webChromeClient = object : WebChromeClient() {
        override fun onHideCustomView() {
            logInfo("onHideCustomView", "TencentWebView")
            super.onHideCustomView()
        }

        // Progress values from the web view go unchanged to the listener before the default
        // handling runs.
        override fun onProgressChanged(p0: WebView?, p1: Int) {
            logInfo("onProgressChanged progress = $p1", "TencentWebView" )
            clientApi.onProgress(p1)
            super.onProgressChanged(p0, p1)
        }

        override fun onShowCustomView(p0: View?, p1: Int, p2: IX5WebChromeClient.CustomViewCallback?) {
            logInfo("onShowCustomView p1 = $p1", "TencentWebView")
            super.onShowCustomView(p0, p1, p2)
        }

        override fun onShowCustomView(p0: View?, p1: IX5WebChromeClient.CustomViewCallback?) {
            logInfo("onShowCustomView", "TencentWebView")
            super.onShowCustomView(p0, p1)
        }
    }
    // Apart from shouldInterceptRequest and shouldOverrideUrlLoading, every override here only
    // logs and calls super.
    webViewClient = object : WebViewClient() {

        // The finished page's URL, not its document title, is what the listener receives as the
        // title, and it may be null.
        override fun onPageFinished(p0: WebView?, p1: String?) {
            logInfo("onPageFinished url = $p1", "TencentWebView")
            p0?.let {
                logInfo("onPageFinished isInDefaultBrowser = ${ QbSdk.isInDefaultBrowser(it.context, "com.fenlenex.hxxfapp")}", "TencentWebView")
            }
            clientApi.onTitleChanged(p1)
            super.onPageFinished(p0, p1)
        }

        override fun onReceivedClientCertRequest(p0: WebView?, p1: ClientCertRequest?) {
            logInfo("onReceivedClientCertRequest: host = ${p1?.host}; keyTypes = \$${p1?.keyTypes}", "TencentWebView")
            super.onReceivedClientCertRequest(p0, p1)
        }

        override fun onReceivedError(p0: WebView?, p1: WebResourceRequest?, p2: WebResourceError?) {
            // On API 23 and above the error description is logged as well; below that only the URL
            // is logged.
            val message = if ( Build.VERSION.SDK_INT >= 23) {
                "onReceivedError: description = ${p2?.description};  url = ${p1?.url}"
            } else {
                "onReceivedError: url = ${p1?.url}"
            }
            logInfo(message , "TencentWebView")
            super.onReceivedError(p0, p1, p2)
        }

        override fun onReceivedHttpAuthRequest(p0: WebView?, p1: HttpAuthHandler?, p2: String?, p3: String?) {
            logInfo("onReceivedHttpAuthRequest: realm = $p3; host = $p2", "TencentWebView")
            super.onReceivedHttpAuthRequest(p0, p1, p2, p3)
        }

        override fun onReceivedHttpError(p0: WebView?, p1: WebResourceRequest?, p2: WebResourceResponse?) {
            logInfo("onReceivedHttpError: responseHeaders = ${p2?.responseHeaders};  url = ${p1?.url}, code = ${p2?.statusCode}, reason = ${p2?.reasonPhrase}", "TencentWebView")
            super.onReceivedHttpError(p0, p1, p2)
        }

        override fun onReceivedLoginRequest(p0: WebView?, p1: String?, p2: String?, p3: String?) {
            logInfo("onReceivedLoginRequest: realm = $p1; account = $p2; args = $p3", "TencentWebView")
            super.onReceivedLoginRequest(p0, p1, p2, p3)
        }

        override fun onReceivedSslError(p0: WebView?, p1: SslErrorHandler?, p2: SslError?) {
            logInfo("onReceivedSslError: url = ${p2?.url}", "TencentWebView")
            super.onReceivedSslError(p0, p1, p2)
        }

        // Returns a response built here for matching requests, otherwise whatever the default
        // client returns.
        override fun shouldInterceptRequest(p0: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            logInfo("shouldInterceptRequest: host = ${request?.url}; requestHeaders = ${request?.requestHeaders?.withoutCredentials()}; method = ${request?.method}", "TencentWebView")
            // Runs once for every resource request the page makes, not once per page, and before
            // any filtering.
            clientApi.onLoaded()
            request?.let { r->
                // GET requests to the intercepted domains without an Origin header are re-sent through OkHttp and answered with CORS headers added
                if (AppConstants.INTERCEPT_DOMAIN.any { r.url.toString().startsWith("http://$it") || r.url.toString().startsWith("https://$it") } && r.method  == "GET" && !r.requestHeaders.containsKey("Origin")) {

                    logInfo("Origin = ${r.requestHeaders["Origin"]}" ,"TencentWebView")
                    // A new client with 10-second connect, read and write timeouts is built for
                    // each matching request. The logging interceptor prints headers with the names
                    // in CREDENTIAL_HEADERS redacted.
                    val client = OkHttpClient.Builder().addInterceptor(HeaderInterceptor(r))
                        .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.HEADERS; CREDENTIAL_HEADERS.forEach(::redactHeader) })
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS).build()
                    // This shadows the outer request parameter. It copies the web view's URL and
                    // headers, and sends no body, which only GET reaches here with.
                    val  request = Request.Builder()
                        .url(r.url.toString())
                        .headers(r.requestHeaders.toHeaders())
                        .method(r.method, null)
                        .build()
                    var okResponse: Response? = null
                    // Any failure, such as a timeout, is printed and leaves okResponse null, which
                    // selects every fallback below.
                    try {  okResponse = client.newCall(request).execute() } catch (e: Exception) {  e.printStackTrace() }
                    // The server's Content-Type comes first, then the request's own header, then a
                    // JSON default. For example, "text/html; charset=utf-8" from the server
                    // becomes the MIME type "text/html" when the response is built.
                    val contentType = okResponse?.headers?.get("Content-Type") ?: r.requestHeaders["Content-Type"] ?: "application/json;charset=UTF-8"
                    logInfo("shouldInterceptRequest ${r.url} response Content-Type = $contentType","TencentWebView")
                    // When no response was received the web view sees 504, with a reason naming
                    // the URL.
                    val statusCode = okResponse?.code ?: 504
                    val reason = okResponse?.message ?: "Error while executing request: ${r.url}, "
                    // The failure fallback supplies only a Date header and Content-Length 0, and
                    // the body stream below stays null.
                    val headers = okResponse?.headers ?: Headers.Builder().add("Date", Date()).add("Content-Length", "0").build()
                    val inputStream = okResponse?.body?.byteStream()
                    logInfo("shouldInterceptRequest ${r.url} response statusCode = $statusCode","TencentWebView")
                    // set replaces any header of the same name from the server, so these CORS
                    // values always win. Converting to a map keeps only the last value of a
                    // repeated header name, so with two Set-Cookie lines only the second survives.
                    val responseHeaders = Headers.Builder().addAll(headers).apply {
                        set("Access-Control-Allow-Origin", "*")
                        set("Access-Control-Allow-Methods", "*") //指定实际请求允许使用的 HTTP 方法。
                        set("Access-Control-Max-Age", "18000L") // 单位为秒，在此期间内，对于同一资源的请求都无需再发送 CORS 预检请求。
                        set("Access-Control-Allow-Headers", "x-requested-with, authorization, Content-Type, Authorization, credential, X-XSRF-TOKEN,token,username,client") // 指定实际请求允许携带的首部字段。
                        set("Access-Control-Expose-Headers", "*")
                        set("Access-Control-Allow-Credentials", "true")// 允许浏览器读取 response 的内容
                    }.build().toMap()
                    // The encoding is always reported as UTF-8 whatever the server sent. A 304 is
                    // reported as 200, and a blank reason becomes "OK".
                    return WebResourceResponse(
                        contentType.substringBefore(';'),
                        "UTF-8",
                        if (statusCode == 304) 200 else statusCode,
                        if (reason.isBlank()) "OK" else reason,
                        responseHeaders,
                        inputStream
                    )
                }
            }
            // Reached for null requests and for any request the filter above rejected.
            logInfo("shouldInterceptRequest after : host = ${request?.url}; requestHeaders = ${request?.requestHeaders?.withoutCredentials()}; method = ${request?.method}", "TencentWebView")
            return super.shouldInterceptRequest(p0, request)

        }

        // The listener alone decides. In the WebViewClient convention, true means the web view
        // does not load the URL itself.
        override fun shouldOverrideUrlLoading(view: WebView, p1: String?): Boolean {
            logInfo("shouldOverrideUrlLoading url = $p1", "TencentWebView" )
            return clientApi.shouldOverrideUrl(p1)
        }
    }
    // Each bridge method logs and then forwards to the receiver web view. The web view clients
    // were set above, so they are already active before attach is called.
    return object : WebViewBridge {
        override fun attach(activity: Activity?) {
            logInfo("init", "TencentWebView")
            initSettings(activity)
        }

        /**
         * The object is exposed under interfaceName to pages loaded afterwards, and which of its
         * methods scripts can reach depends on the SDK's rules.
         */
        @SuppressLint("JavascriptInterface")
        override fun addJavascriptInterface(obj: Any?, interfaceName: String?) {
            logInfo("addJavascriptInterface interfaceName = $interfaceName", "TencentWebView")
            this@createBridge.addJavascriptInterface(obj, interfaceName)
        }

        override fun scrollTo(x: Int, y: Int) {
            logInfo("scrollTo" ,"TencentWebView")
            // Scrolls the receiver's view property rather than calling scrollTo on the receiver
            // itself.
            this@createBridge.view.scrollTo(x, y)
        }
        override fun evaluateJavascript(script: String, result: ((String) -> Unit)?) {
            logInfo("evaluateJavascript: $script" ,"TencentWebView")
            // A null result lambda passes a null callback, so the script's return value is
            // dropped.
            this@createBridge.evaluateJavascript(script,result?.let{ ValueCallback<String>{  v ->  it(v) } })
        }
        override fun canGoBack(): Boolean {
            logInfo("canGoBack" ,"TencentWebView")
            return this@createBridge.canGoBack()
        }

        override fun goBack() {
            logInfo("goBack" ,"TencentWebView")
            this@createBridge.goBack()
        }

        override fun loadUrl(url: String) {
            logInfo("loadUrl url = $url" ,"TencentWebView")
            this@createBridge.loadUrl(url)
        }

        override fun restoreState(inState: Bundle?) {
            logInfo("restoreState" ,"TencentWebView")
            this@createBridge.restoreState(inState)
        }

        override fun saveState(outState: Bundle) {
            logInfo( "saveState " ,"TencentWebView")
            this@createBridge.saveState(outState)
        }
    }
}
