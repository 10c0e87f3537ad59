/*
 * Even when permissions are denied, it checks for an app update using the current version name. It
 * then sets up the network listener unless a network-state permission was among those denied.
 */
package com.fenlenex.hxxfapp.ui.main

import android.Manifest
import app.attributes.getAppVersionName

/**
 * 监听程序权限被拒绝
 *
 */
class PermissionsDeniedCallback(private val    mainActivity: MainActivity,
                                ) : (Array<String>) -> Unit {
    override fun invoke(denieds: Array<String>) {
        onPermissionsDenied(denieds)
    }

    fun onPermissionsDenied(denieds: Array<String>) {
        mainActivity.getVersionViewModel().checkForAppUpdate(getAppVersionName(mainActivity))

        // 判断网络状态权限是否被拒绝
        val networkPermissionDeniedAll = denieds.any {
            it == Manifest.permission.ACCESS_NETWORK_STATE || it == Manifest.permission.ACCESS_WIFI_STATE
        }
        //名称中不包括这两个权限时要注册,否则不用注册
        if(!networkPermissionDeniedAll) mainActivity.setupNetworkListener()
    }
}
