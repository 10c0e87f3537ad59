/*
 * Marks a sent message as delivered: it finds the item whose id equals the pair's first value and
 * swaps in a copy carrying the server id, a read flag and sendState 1, then redraws that row.
 */
package com.fenlenex.hxxfapp.ui.chat

import com.fenlenex.hxxfapp.model.bean.ChatContentResult
import kotlinx.coroutines.CoroutineScope

class ReceiveStatusUpdater(
    private val fragment: ChatFragment,
    private val result: Pair<String, ChatContentResult>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val index = fragment.chatItems.indexOfFirst { it.id == result.first }
        // An unknown id gives -1, and then nothing changes.
        if (index >= 0) {
            val item = fragment.chatItems[index]
            // The temporary id is replaced here, so a repeated update for it finds nothing; read
            // is true only when receiveTime is set.
            fragment.chatItems[index] = item.copy(id = result.second.id.toString(), read = result.second.receiveTime != null, sendState = 1)
            fragment.adapter?.notifyItemChanged(index)
        }
    }
}
