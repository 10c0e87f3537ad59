/*
 * Wraps one value so that getContentIfNotHandled and its alias data() return it only on the first
 * call and null afterwards. data, peekContent and content() read it regardless of the flag, while
 * consume and markHandled set the flag without reading.
 */
package app.attributes

/**
 * 一次性的 LiveData 内容: 观察者处理一次后不再重复处理
 */
class Resource<out T>(val content: T) {

    var hasBeenHandled = false
        private set

    val data: T get() = content

    fun getContentIfNotHandled(): T? = if (hasBeenHandled) null else {
        hasBeenHandled = true
        content
    }

    fun data(): T? = getContentIfNotHandled()

    fun peekContent(): T = content

    fun content(): T = content

    fun consume() {
        hasBeenHandled = true
    }

    fun markHandled() = consume()
}
