/*
 * Text callback that passes the clicked text to the fragment's phone handling.
 */
package com.fenlenex.hxxfapp.ui.chat

internal class SendTextAltHandler(private val fragment: ChatFragment) : (String) -> Unit {
    override fun invoke(text: String) {
        fragment.handlePhoneClick(text)
    }
}
