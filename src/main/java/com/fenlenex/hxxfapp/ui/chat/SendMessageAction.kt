/*
 * Sends the typed text as a chat message. It appends a local message under a temporary id, passes
 * that id to the view model's sendIMText, clears the input and scrolls to the bottom. This is the
 * same kind of id that ReceiveStatusUpdater and SendFailureMarker search for.
 */
package com.fenlenex.hxxfapp.ui.chat

import android.widget.EditText
import androidx.core.content.res.ResourcesCompat
import app.util.LinkTextBuilder
import chat.message.adapter.ImMessageAdapter
import com.fenlenex.hxxfapp.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class SendMessageAction(private val fragment: ChatFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // lastSeq is the newest item's currTime, or 0 when the list is empty.
        val lastSeq = if (fragment.chatItems.isEmpty()) 0L else fragment.chatItems[fragment.chatItems.size - 1].currTime
        val etInput = fragment.requireView().findViewById<EditText>(R.id.et_content)
        val textContent = etInput.editableText.toString()
        val tempId = "Send_" + fragment.lastTimestamp
        // Bumping the counter keeps ids distinct: if lastTimestamp is 5, this message is Send_5
        // and the next one is Send_6.
        fragment.lastTimestamp = fragment.lastTimestamp + 1L
        val replyTo = fragment.contentModel.headerUrl
        // A blank header URL is treated the same as null.
        val replyTo2 = if (replyTo != null && replyTo.isNotBlank()) fragment.contentModel.headerUrl else null
        fragment.chatItems.add(ImMessageAdapter.ImMessage(tempId, LinkTextBuilder.buildLinkText(textContent, ResourcesCompat.getColor(fragment.`getResources`(), R.color.colorLink, fragment.`getContext`()?.getTheme()), ResourcesCompat.getColor(fragment.`getResources`(), R.color.colorLink, fragment.`getContext`()?.getTheme()), { fragment.handlePhoneClick(it) }, { fragment.handleUrlClick(it) }), true, replyTo2, lastSeq, System.currentTimeMillis(), false, 0))
        fragment.adapter?.notifyItemInserted(fragment.chatItems.size - 1)
        fragment.adapter?.notifyDataSetChanged()
        fragment.chatViewModel.sendIMText(textContent, fragment.contentModel.conversationId, fragment.contentModel.cusMemberId, tempId)
        // The input is cleared only after its text was read into textContent and sent.
        fragment.requireView().findViewById<EditText>(R.id.et_content).setText("")
        delay(200L)
        fragment.recyclerView?.scrollToPosition(fragment.chatItems.size - 1)
    }
}
