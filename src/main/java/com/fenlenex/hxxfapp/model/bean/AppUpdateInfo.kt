/*
 * Holds app update details; each field defaults to an empty string when it is not passed.
 */
package com.fenlenex.hxxfapp.model.bean

data class AppUpdateInfo(val id: String = "", val createTime: String = "", val version: String = "",
                         val url: String = "")
