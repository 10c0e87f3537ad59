/*
 * Logs the outcome of JPush tag, tag-check, alias and mobile-number operations. Each handler
 * formats its operation and hands it to logResult, which adds the sequence number and success or
 * error code. A single lazily created instance is shared through getInstance.
 */
package app.push.cache

import android.content.Context
import app.attributes.logDebug
import cn.jpush.android.api.JPushMessage

/**
 * JPush 标签、别名、手机号操作的结果处理
 */
class PushOperatorHelper private constructor() {

    private var context: Context? = null

    fun init(context: Context) {
        // Keeps the application context rather than the passed one, so an activity context is not
        // retained by this process-wide singleton.
        this.context = context.applicationContext
    }

    fun handleTagResult(context: Context?, message: JPushMessage) = logResult("tags ${message.tags}", message)

    fun handleCheckTagResult(context: Context?, message: JPushMessage) =
        logResult("tag ${message.checkTag} bound: ${message.tagCheckStateResult}", message)

    fun handleAliasResult(context: Context?, message: JPushMessage) = logResult("alias ${message.alias}", message)

    fun handleMobileNumberResult(context: Context?, message: JPushMessage) =
        logResult("mobile number ${message.mobileNumber}", message)

    private fun logResult(operation: String, message: JPushMessage) {
        // An errorCode of 0 is logged as success; any other value is logged with the code.
        val result = if (message.errorCode == 0) "succeeded" else "failed, errorCode = ${message.errorCode}"
        logDebug("sequence ${message.sequence}: $operation $result", "PushOperator")
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls still create only one
         * instance.
         */
        private val INSTANCE by lazy { PushOperatorHelper() }

        @JvmStatic
        fun getInstance(): PushOperatorHelper = INSTANCE
    }
}
