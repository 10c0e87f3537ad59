package com.fenlenex.hxxfapp.ui.article

/**
 * Callback that ignores the received value.
 */
object NoOpIntCallback : (Int) -> Unit {
    /**
     * The body is empty, so every value, including zero or negatives, is discarded.
     */
    override fun invoke(value: Int) {}
}
