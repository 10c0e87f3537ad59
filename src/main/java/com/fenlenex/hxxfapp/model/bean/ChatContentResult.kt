/*
 * Holds one chat message record, pairing a ChatMsg body with the customer and employee members'
 * ids, names and header URLs, plus send and receive times.
 */
package com.fenlenex.hxxfapp.model.bean

/**
 * Every field except content has a default, so only content must be supplied.
 */
data class ChatContentResult(
        val content: ChatMsg,
        val cusMemberHeaderUrl: String? = "",
        val cusMemberId: Long = 0,
        val cusMemberName: String? = "",
        val empMemberHeaderUrl: String? = "",
        val empMemberId: Long = 0,
        val empMemberName: String? = "",
        val id: Long = 0,
        val messageObjectType: Int = 0,
        val msgRelationId: Long = 0,
        val receiveTime: Long? = 0,
        val sendTime: Long = 0,
        val sourceType: String = ""
)
