/*
 * Text callback that passes the clicked text to the fragment's URL handling.
 */
package com.fenlenex.hxxfapp.ui.chat

internal class QueueTextAltHandler(private val fragment: ChatFragment) : (String) -> Unit {
    override fun invoke(text: String) {
        fragment.handleUrlClick(text)
    }
}
