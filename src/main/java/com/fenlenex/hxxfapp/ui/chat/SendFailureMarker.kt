/*
 * Marks a sent message as failed: it finds the item whose id matches the triple's first value,
 * sets its sendState to 2 in place and redraws that row.
 */
package com.fenlenex.hxxfapp.ui.chat

import kotlinx.coroutines.CoroutineScope

class SendFailureMarker(
    private val fragment: ChatFragment,
    private val failure: Triple<String, Exception?, String?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val index = fragment.chatItems.indexOfFirst { it.id == failure.first }
        if (index >= 0) {
            fragment.chatItems[index].sendState = 2
            fragment.adapter?.notifyItemChanged(index)
        }
    }
}
