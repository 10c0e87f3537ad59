/*
 * Holds one conversation summary: its ChatMsg content, the customer and employee members, and a
 * separate unread count for each side.
 */
package com.fenlenex.hxxfapp.model.bean

/**
 * Only updateTime is var, so it alone can change after construction.
 */
data class ChatConversationResult(
        val contentDTO: ChatMsg,
        val createTime: Long = 0,
        val cusMemberHeaderUrl: String? = "",
        val cusMemberName: String? = "",
        val cusUnReadCount: Int = 0,
        val cusMemberId: Long = 0,
        val empMemberHeaderUrl: String? = "",
        val empMemberId: Long = 0,
        val empMemberName: String? = "",
        val empUnReadCount: Int = 0,
        val id: Long = 0,
        val top: Int = 0,
        var updateTime: Long = 0
)
