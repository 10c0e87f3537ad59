/*
 * Ignores the denied permission names it is given and reports a fixed camera-denied message as the
 * upload result.
 */
package com.fenlenex.hxxfapp.ui.main

/**
 * 相机权限被禁止时, 通知h5
 */
class CameraPermissionDeniedCallback(private val    mainActivity: MainActivity) : (Array<String>) -> Unit {
    override fun invoke(acts: Array<String>) {
        onPermissionDenied(acts)
    }

    fun onPermissionDenied(acts: Array<String>) {
        mainActivity.sendUploadResult("权限被禁止，无法使用相机功能")
    }
}
