/*
 * Text callback that forwards the clicked text to the fragment's URL handling.
 */
package com.fenlenex.hxxfapp.ui.chat

internal class QueueTextHandler(private val fragment: ChatFragment) : (String) -> Unit {
    override fun invoke(text: String) {
        fragment.handleUrlClick(text)
    }
}
