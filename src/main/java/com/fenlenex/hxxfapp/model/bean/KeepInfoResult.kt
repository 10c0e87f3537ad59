/*
 * Holds one record's ids, times, contact values, submitted form entries and an integer status.
 * Every field has a default, so any can be left out; customerId, formInfo, leavePhone and
 * pageTitle may also be null.
 */
package com.fenlenex.hxxfapp.model.bean

data class KeepInfoResult(
    val createTime: Long = 0,
    val leaveTime: Long = 0,
    val customerId: Long? = 0,
    val formInfo: List<Content>? = emptyList(),
    val id: Long = 0,
    val leaveNumber: String = "",
    val leavePhone: String? = "",
    val memberId: Long = 0,
    val pageChannelPath: String = "",
    val pageTitle: String? = "",
    val status: Int = 0
) {
    data class Content(
        val fieldCode: String = "",
        val fieldName: String = "",
        val fieldValue: String = "",
        val sessionId: String = ""
    ) {
        /**
         * True only for an exact, case-sensitive fieldCode of "phone" or "number"; any other code,
         * blank included, gives false.
         */
        fun isPhoneContent() = fieldCode == "phone" || fieldCode == "number"
    }

    companion object {
        const val STATUS_INIT = 0
        const val STATUS_RECEIVED = 1
        const val STATUS_TRANSFORMED = 2
    }
}
