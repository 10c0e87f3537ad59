package app.network.client

import com.fenlenex.hxxfapp.App
import j.a0
import j.e0
import j.k_2
import j.x
import m.u
import java.util.concurrent.TimeUnit

/**
 * API 客户端抽象基类
 */
abstract class ApiClient {

    /**
     * 构建 Http 客户端
     */
    fun buildHttpClient(): a0 {
        return a0.a().apply {
            // 请求拦截器
            a(HeaderInterceptor())
            // http 日志
            val loggingInterceptor = j.j0.a()
                .apply { c(j.j0.a.a_2.HEADERS) }
            a(loggingInterceptor)
            P(true)
            // 超时均为 20 秒
            d(20, TimeUnit.SECONDS)
            O(20, TimeUnit.SECONDS)
            Q(20, TimeUnit.SECONDS)
            // 缓存策略
            c(App.cacheDelegate)
            // 连接策略
            e(k_2(10, 5, TimeUnit.MINUTES))
        }.b()
    }

    fun <S> createService(serviceClass: Class<S>, baseUrl: String): S {
        return u.b_2()
            // 设置 Http 客户端
            .f(buildHttpClient())
            // 设置 Json 解析工具
            .a(m.z.a.a.f())
            // 设置 BaseUrl
            .b(baseUrl)
            .d()
            // 设置对应的服务
            .b(serviceClass)
    }

    class HeaderInterceptor : x {
        override fun a(chain: x.a): e0 {
            val requestBuilder = chain.m().i()

            // 版本号
            if (chain.m().f().none { it.first == "version" }) {
                requestBuilder.a("version", "1.8.5")
            }

            // 服务器版本
            requestBuilder.h("apiVersion", "4")

            // 关闭持久连接
            requestBuilder.h("Connection", "close")

            // User-Agent，非可打印 ASCII 字符转义为 \uXXXX
            App.userAgent?.let {
                val userAgent = it.toCharArray().joinToString(separator = "") { char ->
                    if (char.code > 0x1F && char.code < 0x7F) {
                        char.toString()
                    } else {
                        String.format("\\u%04x", char.code)
                    }
                }
                requestBuilder.k("User-Agent")
                requestBuilder.a("User-Agent", userAgent)
            }

            return chain.a(requestBuilder.b())
        }
    }

    companion object
}
