/*
 * Forwards a clicked link's text to the chat fragment's handlePhoneClick; invoke lets it serve as
 * a (String) -> Unit.
 */
package com.fenlenex.hxxfapp.ui.chat

class ReplyLinkClickHandler(
    private val fragment: ChatFragment
) : Function1<String, Unit> {
    fun onReplyLinkClick(content: String) {
        fragment.handlePhoneClick(content)
    }

    override fun invoke(string: String): Unit = onReplyLinkClick(string)
}
