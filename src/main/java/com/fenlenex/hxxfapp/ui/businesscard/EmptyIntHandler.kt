/*
 * Singleton (Int) -> Unit callback that ignores its argument entirely.
 */
package com.fenlenex.hxxfapp.ui.businesscard

/**
 * 空实现 Handler
 */
object EmptyIntHandler : (Int) -> Unit {
    override fun invoke(p1: Int) {
        // no-op
    }
}
