/*
 * Converts chat results into ImMessages and prepends them to result, so later entries in list end
 * up first.
 */
package com.fenlenex.hxxfapp.ui.chat

import chat.message.adapter.ImMessageAdapter.ImMessage
import app.chat.args.toImMessage

internal fun appendChatContents(
    list: List<com.fenlenex.hxxfapp.model.bean.ChatContentResult>,
    fragment: ChatFragment,
    result: ArrayList<ImMessage>,
    preTime: Long,
    heightLightColor: Int
) {
    list.forEach { chat ->
        // Only messages of object type 2 that are not shown yet
        if (!fragment.chatItems.any { it.id == "${chat.id}" } &&
            chat.messageObjectType == 2
        ) {
            // Inserting at index 0 reverses the order: for list [a, b], result becomes [b, a].
            result.add(0, chat.toImMessage(
                preTime, heightLightColor,
                ReplyLinkClickHandler(fragment), ReplyLinkLongClickHandler(fragment)
            ))
            if (result.size > 1) {
                // The entry just pushed down to index 1 takes the new entry's send time as its
                // preTime.
                result[1].preTime = chat.sendTime
            }
        }
    }
}
