/*
 * Holds one synced contact's name, phone, id and creation time, each with a default.
 */
package com.fenlenex.hxxfapp.model.bean

data class SyncContactInfo(
    val createTime: Long = 0,
    val customerName: String = "",
    val customerPhone: String = "",
    val id: Long = 0
)
