package app.push.cache

import android.content.Context

/**
 * JPush 标签、别名、手机号操作的结果处理
 */
class PushOperatorHelper private constructor() {

    private var context: Context? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    companion object {
        private val INSTANCE by lazy { PushOperatorHelper() }

        @JvmStatic
        fun getInstance(): PushOperatorHelper = INSTANCE
    }
}
