/*
 * Ignores the denied permission names it is given and reports a fixed album-denied message as the
 * upload result.
 */
package com.fenlenex.hxxfapp.ui.main

/**
 * 相册权限被禁止
 */
class AlbumPermissionDeniedCallback(private val    mainActivity: MainActivity) : (Array<String>) -> Unit {
    override fun invoke(acts: Array<String>) {
        onPermissionDenied(acts)
    }

    fun onPermissionDenied(acts: Array<String>) {
        mainActivity.sendUploadResult("权限被禁止，无法开启相册功能")
    }
}
