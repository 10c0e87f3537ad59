/*
 * An (Int) -> Unit whose invoke ignores its argument and does nothing.
 */
package com.fenlenex.hxxfapp.ui.businesscard

object NoOpIntConsumer : (Int) -> Unit {
    override fun invoke(p1: Int) {
    }
}
