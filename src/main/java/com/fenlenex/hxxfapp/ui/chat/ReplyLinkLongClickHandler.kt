/*
 * Forwards a long-pressed link's text to the chat fragment's handleUrlClick, and can serve as a
 * (String) -> Unit callback.
 */
package com.fenlenex.hxxfapp.ui.chat

class ReplyLinkLongClickHandler(
    private val fragment: ChatFragment
) : Function1<String, Unit> {
    fun onReplyLinkLongClick(content: String) {
        fragment.handleUrlClick(content)
    }

    override fun invoke(string: String): Unit = onReplyLinkLongClick(content = string)
}
