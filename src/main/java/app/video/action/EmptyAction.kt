/*
 * Supplies a shared no-op callback for any parameter typed () -> Unit.
 */
package app.video.action

/**
 * 如果是在定义参数时提供函数是一个空函数，可以代替null
 */
object EmptyAction : () -> Unit{
    override fun invoke() = doNothing()

    private fun doNothing() {

    }

}
