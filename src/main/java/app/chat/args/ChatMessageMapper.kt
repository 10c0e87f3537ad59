/*
 * Maps a backend chat record to the adapter's display message. A sender type of 1 marks it as the
 * user's own and picks the employee avatar; otherwise the customer avatar is used. A non-null
 * receive time marks it read, and the send state is always 1.
 */
package app.chat.args

import app.util.LinkTextBuilder
import chat.message.adapter.ImMessageAdapter
import com.fenlenex.hxxfapp.model.bean.ChatContentResult

/**
 * 将后端消息转换为展示消息类型。
 */
fun ChatContentResult.toImMessage(
    preTime: Long,
    ellipsizeMaxWidth: Int,
    onClickTopic: (String) -> Unit,
    onLongClickTopic: (String) -> Unit,
): ImMessageAdapter.ImMessage {
    // The caller supplies preTime, so it should pass the preceding message's time in list order;
    // the adapter compares it with sendTime to decide whether to show a time label.
    return ImMessageAdapter.ImMessage(
        id = this.id.toString(),
        text = LinkTextBuilder.buildLinkText(
            this.content.content,
            ellipsizeMaxWidth,
            ellipsizeMaxWidth,
            onClickTopic,
            onLongClickTopic
        ),
        isSelf = this.messageObjectType == 1,
        headerUrl = if (messageObjectType == 1) empMemberHeaderUrl else cusMemberHeaderUrl,
        preTime = preTime,
        currTime = this.sendTime,
        read = receiveTime != null,
        sendState = 1
    )
}
