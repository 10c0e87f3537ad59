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
        val lastSeq = if (fragment.mList.isEmpty()) 0L else fragment.mList[fragment.mList.size - 1].seq
        val etInput = fragment.requireView().findViewById<EditText>(R.id.etInput)
        val textContent = etInput.editableText.toString()
        val tempId = "Send_" + fragment.lastTimestamp
        fragment.lastTimestamp = fragment.lastTimestamp + 1L
        val replyTo = fragment.contentModel.replyTo
        val replyTo2 = if (replyTo != null && replyTo.isNotBlank()) fragment.contentModel.replyTo else null
        fragment.mList.add(ImMessageAdapter.ImMessage(tempId, LinkTextBuilder.buildLinkText(textContent, ResourcesCompat.getColor(fragment.`getResources`(), R.color.colorLink, fragment.`getContext`()?.getTheme()), ResourcesCompat.getColor(fragment.`getResources`(), R.color.colorLink, fragment.`getContext`()?.getTheme()), { fragment.handlePhoneClick(it) }, { fragment.handleUrlClick(it) }), true, replyTo2, lastSeq, System.currentTimeMillis(), false, 0))
        fragment.adapter?.notifyItemInserted(fragment.mList.size - 2)
        fragment.adapter?.notifyDataSetChanged()
        fragment.chatViewModel.sendText(textContent, fragment.contentModel.sessionId, fragment.contentModel.sessionType, tempId)
        fragment.requireView().findViewById<EditText>(R.id.etInput).setText("")
        delay(200L)
        fragment.recyclerView?.scrollToPosition(fragment.mList.size - 1)
    }
}
