/*
 * Holds one tag record; every field defaults to zero or empty.
 */
package com.fenlenex.hxxfapp.model.bean

data class CommonTagInfo(
    val allValue: Int = 0,
    val createTime: Long = 0,
    val id: Long = 0,
    val name: String = "",
    val tenantTypes: String = ""
)
