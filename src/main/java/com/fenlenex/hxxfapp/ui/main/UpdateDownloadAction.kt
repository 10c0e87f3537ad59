/*
 * Shows the download progress dialog, then downloads the APK from versionInfo's url into the
 * download path. versionInfo must be non-null by then, or the !! throws.
 */
package com.fenlenex.hxxfapp.ui.main

import app.util.AppStorage
import java.io.File

/**
 * 显示文件下载进度对话框并下载新版本
 */
class UpdateDownloadAction(private val    mainActivity: MainActivity) : () -> Unit {
    override fun invoke() {
        downloadUpdate()
    }

    fun downloadUpdate() {
        mainActivity.showDownloadProgressDialog()
        mainActivity.getVersionViewModel().downloadApk(mainActivity.versionInfo!!.url, File(AppStorage.getDownloadPath(mainActivity)))
    }
}
