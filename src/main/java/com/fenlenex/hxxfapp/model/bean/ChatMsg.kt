/*
 * Holds a message body string with its type tag.
 */
package com.fenlenex.hxxfapp.model.bean

data class ChatMsg(
    val content: String = "",
    val type: String = TYPE_TXT
) {
    /**
     * ChatMsg built without type gets TYPE_TXT.
     */
    companion object {
        const val TYPE_TXT = "text"
        const val TYPE_AUDIO = "voice"
        const val TYPE_IMG = "img"
    }
}
