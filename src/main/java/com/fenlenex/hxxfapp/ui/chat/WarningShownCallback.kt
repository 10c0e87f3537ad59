/*
 * Once the control warning is dismissed, it saves a flag saying the warning was shown. It then
 * either shows the held contents or marks that there is no more data, and only after that starts
 * polling.
 */
package com.fenlenex.hxxfapp.ui.chat

import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.model.bean.ChatContentResult

class WarningShownCallback(
    private val contents: List<ChatContentResult>,
    private val fragment: ChatFragment
) : Function0<Unit> {
    fun onWarningDismissed() {
        App.preferences.edit().apply {
            putBoolean("key_im_control_warning_shown", true)
            apply()
        }
        // An empty list ends load-more instead of showing nothing.
        if (contents.isEmpty()) {
            fragment.refreshLayout?.finishLoadMoreWithNoMoreData()
        } else {
            fragment.showChatContents(false, contents, true)
        }
        fragment.startPolling()
    }

    override fun invoke() {
        onWarningDismissed()
    }
}
