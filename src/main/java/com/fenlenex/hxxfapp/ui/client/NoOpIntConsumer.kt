/*
 * Provides an Int callback that ignores its value, for listeners needing no action.
 */
package com.fenlenex.hxxfapp.ui.client

object NoOpIntConsumer : (Int) -> Unit {
    override fun invoke(data: Int) {}
}
