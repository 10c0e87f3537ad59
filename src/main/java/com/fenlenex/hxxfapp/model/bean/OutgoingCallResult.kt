/*
 * Holds an outgoing call's phone number, member and tenant ids, and two Long time fields.
 */
package com.fenlenex.hxxfapp.model.bean

data class OutgoingCallResult(
        val callPhone: String,
        val createTime: Long,
        val memberId: Long,
        val tenantId: Long,
        val updateTime: Long
)
