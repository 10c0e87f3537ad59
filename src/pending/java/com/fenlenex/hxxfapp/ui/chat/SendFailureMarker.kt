package com.fenlenex.hxxfapp.ui.chat

import kotlinx.coroutines.CoroutineScope

class SendFailureMarker(
    private val fragment: ChatFragment,
    private val failure: Triple<String, Exception, String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val index = fragment.mList.indexOfFirst { it.id == failure.first }
        if (index >= 0) {
            fragment.mList[index].sendState = 2
            fragment.adapter?.notifyItemChanged(index)
        }
    }
}
