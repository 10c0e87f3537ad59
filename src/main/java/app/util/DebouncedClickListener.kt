/*
 * Wraps a click callback so that a click coming less than 400 ms after the last accepted click is
 * dropped.
 */
package app.util

import android.view.View

/**
 * 用户快速点击按钮防抖
 */
class DebouncedClickListener(listener: (view: View) -> Unit) : View.OnClickListener {
    private val clickListener: View.OnClickListener

    init {
        clickListener = View.OnClickListener {
            listener.invoke(it)
        }
    }
    private var lastClickTime: Long = 0
    override fun onClick(v: View) {
        val time = System.currentTimeMillis()
        // The first click always passes because lastClickTime starts at 0. For example, after a
        // click accepted at 1000 ms, a click at 1399 ms is ignored and one at 1400 ms passes.
        if (time >= lastClickTime + 400) {
            lastClickTime = time
            clickListener.onClick(v)
        }
    }

    companion object

}
