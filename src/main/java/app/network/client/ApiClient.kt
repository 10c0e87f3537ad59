/*
 * Creates Retrofit service proxies over an OkHttp client that adds version, API-version,
 * connection and escaped User-Agent headers to each request and logs headers with credential
 * headers redacted. Each createService call builds a new client, so each service gets its own
 * connection pool while all share App.CACHE. HeaderInterceptor is added before the logging
 * interceptor, so the logged headers include the ones it adds.
 */
package app.network.client

import app.attributes.CREDENTIAL_HEADERS
import com.fenlenex.hxxfapp.App
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * API 客户端抽象基类
 */
abstract class ApiClient {

    /**
     * 构建 Http 客户端
     */
    fun buildHttpClient(): OkHttpClient {
        return OkHttpClient.Builder().apply {
            // 请求拦截器
            addInterceptor(HeaderInterceptor())
            // http 日志
            val loggingInterceptor = HttpLoggingInterceptor()
                .apply { level = HttpLoggingInterceptor.Level.HEADERS; CREDENTIAL_HEADERS.forEach(::redactHeader) }
            addInterceptor(loggingInterceptor)
            retryOnConnectionFailure(true)
            // 超时均为 20 秒
            connectTimeout(20, TimeUnit.SECONDS)
            readTimeout(20, TimeUnit.SECONDS)
            writeTimeout(20, TimeUnit.SECONDS)
            // 缓存策略
            cache(App.CACHE)
            // 连接策略
            connectionPool(ConnectionPool(10, 5, TimeUnit.MINUTES))
        }.build()
    }

    fun <S> createService(serviceClass: Class<S>, baseUrl: String): S {
        return Retrofit.Builder()
            // 设置 Http 客户端
            .client(buildHttpClient())
            // 设置 Json 解析工具
            .addConverterFactory(GsonConverterFactory.create())
            // 设置 BaseUrl
            .baseUrl(baseUrl)
            .build()
            // 设置对应的服务
            .create(serviceClass)
    }

    class HeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val requestBuilder = chain.request().newBuilder()

            // 版本号
            if (chain.request().headers.none { it.first == "version" }) {
                // Added only when the caller set no "version" header, so a per-request value wins;
                // the headers below use header(), which replaces any existing value.
                requestBuilder.addHeader("version", "1.8.5")
            }

            // 服务器版本
            requestBuilder.header("apiVersion", "4")

            // 关闭持久连接
            requestBuilder.header("Connection", "close")

            // User-Agent，非可打印 ASCII 字符转义为 \uXXXX
            App.userAgent?.let {
                val userAgent = it.toCharArray().joinToString(separator = "") { char ->
                    if (char.code > 0x1F && char.code < 0x7F) {
                        char.toString()
                    } else {
                        String.format("\\u%04x", char.code)
                    }
                }
                // Removing first leaves exactly one User-Agent header, replacing any the caller
                // set.
                requestBuilder.removeHeader("User-Agent")
                requestBuilder.addHeader("User-Agent", userAgent)
            }

            return chain.proceed(requestBuilder.build())
        }
    }

    companion object
}
