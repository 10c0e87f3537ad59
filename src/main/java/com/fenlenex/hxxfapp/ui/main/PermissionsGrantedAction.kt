/*
 * Once permissions are granted, it sets up the network listener first and then checks for an app
 * update using the installed version name.
 */
package com.fenlenex.hxxfapp.ui.main

import app.attributes.getAppVersionName

/**
 * 程序权限被允许
 */
class PermissionsGrantedAction(private val    mainActivity: MainActivity) : () -> Unit {
    override fun invoke() {
        onPermissionsGranted()
    }

    //通过权限让注册
    fun onPermissionsGranted() {
        // 注册网络变化监听
        mainActivity.setupNetworkListener()

        // 检查更新
        mainActivity.getVersionViewModel().checkForAppUpdate(getAppVersionName(mainActivity))
    }
}
