/*
 * Prepends every chat result to result with no type or duplicate filter, and each entry's send
 * time becomes the preTime of the entry after it. Whether the fragment already shows items only
 * changes the starting preTime and which handler classes are passed.
 */
package com.fenlenex.hxxfapp.ui.chat

import chat.message.adapter.ImMessageAdapter.ImMessage
import app.chat.args.toImMessage

internal fun appendChatContentsFallback(
    list: List<com.fenlenex.hxxfapp.model.bean.ChatContentResult>,
    fragment: ChatFragment,
    result: ArrayList<ImMessage>,
    heightLightColor: Int
) {
    // With nothing shown yet, every entry is built with a preTime of 0.
    if (fragment.chatItems.isEmpty()) {
        list.forEach { chat ->
            result.add(0, chat.toImMessage(
                0L, heightLightColor,
                SendTextHandler(fragment), QueueTextHandler(fragment)
            ))
            if (result.size > 1) {
                result[1].preTime = chat.sendTime
            }
        }
    } else {
        // Start from the time of the first item already shown
        var preTime = fragment.chatItems[0].currTime
        list.forEach { chat ->
            result.add(0, chat.toImMessage(
                preTime, heightLightColor,
                SendTextAltHandler(fragment), QueueTextAltHandler(fragment)
            ))
            if (result.size > 1) {
                result[1].preTime = chat.sendTime
            }
        }
        // Resets the topmost, last-added entry's preTime to 0, replacing the time taken from the
        // first shown item.
        if (result.isNotEmpty()) {
            result[0].preTime = 0L
        }
    }
}
