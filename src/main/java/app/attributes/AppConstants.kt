package app.attributes

object AppConstants {
    /**
     * API 服务器地址: 系统属性 hxxf.api.baseUrl,缺省为正式服务器
     */
    val API_BASE_URL: String get() = System.getProperty("hxxf.api.baseUrl", "https://api.service.example/")!!

    /**
     * WebView 中经 OkHttp 转发 GET 请求的域名(不含协议): API 服务器
     */
    val INTERCEPT_DOMAIN: List<String> get() = listOf(API_BASE_URL.substringAfter("://").trimEnd('/'))
}
