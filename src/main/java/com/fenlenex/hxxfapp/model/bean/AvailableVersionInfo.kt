package com.fenlenex.hxxfapp.model.bean

/**
 * Describe App存在可更新版本信息
 */
data class AvailableVersionInfo(
        val available: Boolean = false,
        val sysVersionEntityList: List<VersionInfo> = arrayListOf()
)
