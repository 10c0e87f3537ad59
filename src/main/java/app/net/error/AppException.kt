/*
 * Exceptions that carry a server status code, plus a factory that turns a code and optional text
 * into the matching subclass. create() first reports any non-200 code with a non-blank errorMsg
 * through ServerUtil.postRequestError. It then picks createWithData or createWithoutData depending
 * on whether data is null. Unmatched codes become ServerException, which keeps the original code.
 */
package app.net.error

import app.util.ServerUtil

/**
 * 带错误码的异常类
 */
abstract class AppException(
        val code: String, message: String?
) : Exception(message) {


    /**
     * 文章铭感词异常
     */
    class SensitiveContentException
    /**
     * data holds caller-supplied text alongside the message; the code is fixed at 1104.
     */
    constructor(val data: String, message: String? = "文章包含敏感词") :

            AppException(code = "1104", message = message) {}


    /**
     * 登录状态已失效
     */
    class UnauthorizedException @JvmOverloads
    constructor(
            message: String? = "您的登录状态已失效，请重新登录！"
    ) :
            AppException("401", message) {}

    /**
     * 已退出企业
     */
    class CompanyQuitException @JvmOverloads
    constructor(
            message: String? = "你已退出该企业 请切换到个人版"
    ) :
            AppException("511", message) {}

    /**
     * 服务器重启中
     *
     */
    class ServerRestartException @JvmOverloads
    constructor(
            message: String? = "后台服务器正在重启，请稍后登录"
    ) :
            AppException("502", message) {}

    /**
     * 后台抛出的异常
     *
     * 未知异常
     */
    class ServerException
    constructor(
            code: String,
            message: String? = "后台服务异常"
    ) :
            AppException(code, message) {}

    companion object {

        /**
         * 得到异常
         */
        fun create(code: String, errorMsg: String?, data: String? = null, message: String? = null): AppException {
            // Example: code "200" or a blank errorMsg skips the report but still returns a mapped
            // exception.
            if ("200" != code && !errorMsg.isNullOrBlank()) {
                // 上传到服务器
                ServerUtil.postRequestError(code, data, errorMsg)
            }
            return if (data == null) {
                createWithoutData(code, message)
            } else {
                createWithData(code, data, message)
            }
        }

        fun createWithoutData(code: String, message: String?): AppException {
            // Both 401 and 403 yield UnauthorizedException, whose code is always "401", so a 403
            // input reports 401. Default messages are used here, and for 1104 the message argument
            // becomes data.
            return when (code) {
                "401" -> UnauthorizedException()
                "403" -> UnauthorizedException()
                "502" -> ServerRestartException()
                "511" -> CompanyQuitException()
                "1104" -> SensitiveContentException(data = message
                        ?: "")
                else -> ServerException(code)
            }
        }


        fun createWithData(code: String, data: String, message: String?): AppException {
            // Here data becomes each exception's message. For 1104 the two are swapped:
            // createWithData("1104", "d", "m") gives data "m" and message "d".
            return when (code) {
                "401" -> UnauthorizedException(data)
                "403" -> UnauthorizedException(data)
                "502" -> ServerRestartException(data)
                "511" -> CompanyQuitException(data)
                "1104" -> SensitiveContentException(data = message
                        ?: "", message = data)
                else -> ServerException(code, data)
            }
        }
    }


}
