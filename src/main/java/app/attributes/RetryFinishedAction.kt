/*
 * Suspend function object that ignores the given scope and only reports false to its callback.
 */
package app.attributes

import kotlinx.coroutines.CoroutineScope

/**
 * 结束时以 false 回调 onFinished
 */
class RetryFinishedAction(private val onFinished: (Boolean) -> Unit) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        onFinished.invoke(false)
    }


}
