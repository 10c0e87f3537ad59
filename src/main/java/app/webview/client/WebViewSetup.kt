/*
 * Connects an ActionCancelableWebView to a WebViewListener by installing a WebChromeClient and a
 * WebViewClient on it, then returns a WebViewBridge whose methods forward to the same view. Most
 * callbacks only log and then hand off to the platform default. Progress, page finish, URL
 * overrides and every resource request are passed on to the listener. GET requests to domains in
 * AppConstants.INTERCEPT_DOMAIN that carry no Origin header are fetched synchronously with OkHttp
 * and returned to the page with CORS headers added; all other requests load normally. The bridge's
 * attach applies initWebSettings with the given activity.
 */
package app.webview.client

import android.annotation.SuppressLint
import android.app.Activity
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.webkit.ClientCertRequest
import android.webkit.ConsoleMessage
import android.webkit.HttpAuthHandler
import android.webkit.SafeBrowsingResponse
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.fenlenex.hxxfapp.wedgit.webview.origin.ActionCancelableWebView

import app.attributes.AppConstants
import app.attributes.CREDENTIAL_HEADERS
import app.attributes.logDebug
import app.attributes.withoutCredentials
import okhttp3.Headers.Companion.toHeaders
import f.k.a.p.webview.WebViewBridge
import f.k.a.p.webview.WebViewListener

import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import java.net.HttpURLConnection
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Replaces any clients already set on the receiver; both anonymous clients keep a reference to
 * clientApi and call it from WebView callbacks.
 */
fun ActionCancelableWebView.bind(
    clientApi: WebViewListener,
): WebViewBridge {
    webChromeClient =
        object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                // describeConsoleMessage formats level, text, source and line; a null message is
                // logged as "null".
                logDebug("onConsoleMessage consoleMessage = ${consoleMessage?.describeConsoleMessage()}", tag = "OriWebView")
                return super.onConsoleMessage(consoleMessage)
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                logDebug("onProgressChanged newProgress = $newProgress", tag = "OriWebView")
                // Progress arrives as a percentage from 0 to 100 and reaches the listener
                // unchanged, before the default handler runs.
                clientApi.onProgress(newProgress)
                super.onProgressChanged(view, newProgress)
            }
        }

    webViewClient =
        object : WebViewClient() {
            override fun onPageFinished(
                view: WebView?,
                url: String?,
            ) {
                logDebug("onPageFinished url = $url", tag = "OriWebView")
                // The finished page's URL, not its document title, is what onTitleChanged
                // receives.
                clientApi.onTitleChanged(url)
                super.onPageFinished(view, url)
            }

            override fun onReceivedClientCertRequest(
                view: WebView?,
                request: ClientCertRequest?,
            ) {
                logDebug("onReceivedClientCertRequest: host = ${request?.host}; keyTypes = ${"$" + request?.keyTypes}", tag = "OriWebView")
                super.onReceivedClientCertRequest(view, request)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?,
            ) {
                // WebResourceError.getDescription exists only from API 23, so older devices log
                // just the URL.
                if (Build.VERSION.SDK_INT >= 23) {
                    logDebug("onReceivedError: description = ${error?.description}; " + " url = ${request?.url}", tag = "OriWebView")
                } else {
                    logDebug("onReceivedError: url = ${request?.url}", tag = "OriWebView")
                }
                super.onReceivedError(view, request, error)
            }

            override fun onReceivedHttpAuthRequest(
                view: WebView?,
                handler: HttpAuthHandler?,
                host: String?,
                realm: String?,
            ) {
                logDebug("onReceivedHttpAuthRequest: realm = $realm; host = $host", tag = "OriWebView")
                super.onReceivedHttpAuthRequest(view, handler, host, realm)
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?,
            ) {
                logDebug(
                    "onReceivedHttpError: responseHeaders = ${errorResponse?.responseHeaders}; " +
                        " url = ${request?.url}" +
                        ", code = ${errorResponse?.statusCode}" +
                        ", reason = ${errorResponse?.reasonPhrase}",
                    tag = "OriWebView",
                )
                super.onReceivedHttpError(view, request, errorResponse)
            }

            override fun onReceivedLoginRequest(
                view: WebView?,
                realm: String?,
                account: String?,
                args: String?,
            ) {
                logDebug("onReceivedLoginRequest: realm = $realm; account = $account; args = $args", tag = "OriWebView")
                super.onReceivedLoginRequest(view, realm, account, args)
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?,
            ) {
                logDebug("onReceivedSslError: url = ${error?.url}", tag = "OriWebView")
                // The default WebViewClient implementation cancels the load when an SSL error
                // occurs.
                super.onReceivedSslError(view, handler, error)
            }

            override fun onSafeBrowsingHit(
                view: WebView?,
                request: WebResourceRequest?,
                threatType: Int,
                callback: SafeBrowsingResponse?,
            ) {
                // Request headers pass through withoutCredentials before logging, so credential
                // values stay out of the log.
                logDebug(
                    "shouldInterceptRequest: host = ${request?.url}; " +
                        "requestHeaders = ${request?.requestHeaders?.withoutCredentials()}; method = ${request?.method}; threatType = $threatType ",
                    tag = "OriWebView",
                )
                super.onSafeBrowsingHit(view, request, threatType, callback)
            }

            // GET requests to the intercepted domains without an Origin header are fetched with OkHttp
            // and answered with permissive CORS headers
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?,
            ): WebResourceResponse? {
                logDebug("shouldInterceptRequest: host = ${request?.url}; " + "requestHeaders = ${request?.requestHeaders?.withoutCredentials()}; method = ${request?.method}", tag = "OriWebView")
                // This callback runs on a WebView background thread for every resource, so
                // onLoaded fires many times per page and off the main thread, including for
                // requests that are not intercepted.
                clientApi.onLoaded()
                if (request != null && AppConstants.INTERCEPT_DOMAIN.any { request.url.toString().startsWith("http://$it") || request.url.toString().startsWith("https://$it") }) {
                    // Only Origin-less GETs are proxied; any other method, or a request with
                    // Origin, in a matched domain still loads through the WebView.
                    if (request.method == "GET" && !request.requestHeaders.containsKey("Origin")) {
                        logDebug("Origin = ${request.requestHeaders["Origin"]}", "OriWebView")
                        // A new client is built per intercepted request. HeaderInterceptor
                        // receives the original WebView request. Header-level logging redacts
                        // every name in CREDENTIAL_HEADERS, and connect, read and write each time
                        // out after 10 seconds.
                        val client: OkHttpClient =
                            OkHttpClient.Builder()
                                .addInterceptor(HeaderInterceptor(request))
                                .addInterceptor(
                                    HttpLoggingInterceptor()
                                        .apply { level = HttpLoggingInterceptor.Level.HEADERS; CREDENTIAL_HEADERS.forEach(::redactHeader) },
                                )
                                .readTimeout(10, TimeUnit.SECONDS)
                                .connectTimeout(10, TimeUnit.SECONDS)
                                .writeTimeout(10, TimeUnit.SECONDS)
                                .build()
                        // The WebView's request headers are copied as they are, and the body is
                        // null, which OkHttp accepts for GET.
                        val req =
                            Request.Builder()
                                .url(request.url.toString())
                                .headers(request.requestHeaders.toHeaders())
                                .method(request.method, null).build()
                        val response: Response? =
                            try {
                                // execute blocks this background thread; any exception, such as a
                                // timeout or DNS failure, is printed and becomes a null response
                                // that the lines below turn into a synthetic reply.
                                client.newCall(req).execute()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        // Content-Type comes from the response first, then the request, then a
                        // JSON default. For example, "text/html; charset=ISO-8859-1" yields the
                        // MIME type "text/html" below, while the encoding passed on is always
                        // "UTF-8".
                        val mimeType = response?.headers?.get("Content-Type") ?: request.requestHeaders["Content-Type"] ?: "application/json;charset=UTF-8"
                        logDebug("shouldInterceptRequest ${request.url} response Content-Type = $mimeType", tag = "OriWebView")
                        // When the call fails, the page sees 504, a reason naming the URL, and
                        // headers holding only Date and Content-Length 0.
                        val statusCode = response?.code ?: HttpURLConnection.HTTP_GATEWAY_TIMEOUT
                        val statusReason = response?.message ?: "Error while executing request: ${request.url}, "
                        val responseHeaders =
                            response?.headers
                                ?: Headers.Builder()
                                    .add("Date", Date())
                                    .add("Content-Length", "0")
                                    .build()
                        // On failure this stays null, so the WebView gets an empty body; otherwise
                        // the WebView reads the OkHttp body stream directly.
                        val data = response?.body?.byteStream()
                        logDebug("shouldInterceptRequest ${request.url} response statusCode = $statusCode", tag = "OriWebView")
                        // set replaces any header of the same name from the server, so these CORS
                        // values override the upstream ones.
                        val modifiedHeaders =
                            Headers.Builder().addAll(responseHeaders)
                                .apply {
                                    set("Access-Control-Allow-Origin", "*")
                                    set("Access-Control-Allow-Methods", "*")
                                    set("Access-Control-Max-Age", "18000L")
                                    set(
                                        "Access-Control-Allow-Headers",
                                        "x-requested-with, authorization, Content-Type, Authorization, credential, X-XSRF-TOKEN,token,username,client",
                                    )
                                    set("Access-Control-Expose-Headers", "*")
                                    set("Access-Control-Allow-Credentials", "true")
                                }.build()
                        // WebResourceResponse rejects status codes from 300 to 399 and an empty
                        // reason phrase, so 304 is reported as 200 and a blank reason becomes
                        // "OK". toMap keeps one value per header name, so with repeated headers
                        // such as several Set-Cookie lines only the last survives.
                        return WebResourceResponse(
                            mimeType.substringBefore(';'),
                            "UTF-8",
                            if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                                HttpURLConnection.HTTP_OK
                            } else {
                                statusCode
                            },
                            if (statusReason.isNotBlank()) {
                                statusReason
                            } else {
                                "OK"
                            },
                            modifiedHeaders.toMap(),
                            data,
                        )
                    }
                }
                // Reached for unmatched URLs, non-GET methods and requests carrying Origin; the
                // default returns null, and the WebView then loads the resource itself.
                logDebug("shouldInterceptRequest after : host = ${request?.url}; " + "requestHeaders = ${request?.requestHeaders?.withoutCredentials()}; method = ${request?.method}", tag = "OriWebView")
                return super.shouldInterceptRequest(view, request)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String?,
            ): Boolean {
                logDebug("shouldOverrideUrlLoading url = $url", "OriWebView")
                // The default request-based overload on newer APIs calls this String version.
                // Returning true from the listener stops the WebView from loading the URL.
                return clientApi.shouldOverrideUrl(url)
            }
        }

    // Each bridge method logs and then forwards to the bound view; this@bind refers to the
    // extension receiver, not to this anonymous object.
    return object : WebViewBridge {
        override fun attach(activity: Activity?) {
            logDebug("init", tag = "OriWebView")
            this@bind.initWebSettings(activity)
        }

        @SuppressLint("JavascriptInterface")
        override fun addJavascriptInterface(
            `object`: Any?,
            interfaceName: String?,
        ) {
            logDebug("addJavascriptInterface interfaceName = $interfaceName", tag = "OriWebView")
            // On API 17 and above, page scripts see only the object's methods annotated with
            // @JavascriptInterface, under the given interface name.
            this@bind.addJavascriptInterface(`object`, interfaceName)
        }

        override fun scrollTo(
            x: Int,
            y: Int,
        ) {
            logDebug("scrollTo", tag = "OriWebView")
            this@bind.scrollTo(x, y)
        }

        override fun evaluateJavascript(
            script: String,
            resultCallback: ((String) -> Unit)?,
        ) {
            logDebug("evaluateJavascript: $script", tag = "OriWebView")
            // The callback receives the script's result as a JSON-encoded string; a null callback
            // discards it. WebView requires this call on the UI thread.
            this@bind.evaluateJavascript(script, resultCallback)
        }

        override fun canGoBack(): Boolean {
            logDebug("canGoBack", tag = "OriWebView")
            return this@bind.canGoBack()
        }

        override fun goBack() {
            logDebug("goBack", tag = "OriWebView")
            this@bind.goBack()
        }

        override fun loadUrl(url: String) {
            logDebug("loadUrl url = $url", tag = "OriWebView")
            this@bind.loadUrl(url)
        }

        override fun restoreState(inState: Bundle?) {
            logDebug("restoreState", tag = "OriWebView")
            this@bind.restoreState(inState)
        }

        override fun saveState(outState: Bundle) {
            logDebug("saveState ", tag = "OriWebView")
            // Writes the view's back/forward history into the bundle so that restoreState can
            // rebuild it later.
            this@bind.saveState(outState)
        }
    }
}

fun ConsoleMessage.describeConsoleMessage(): String {
    return "[console.${this.messageLevel()}]: ${this.message()} at ${this.sourceId()} line ${this.lineNumber()}"
}
