/*
 * Ignores the denied permission names it is given and shows a toast saying the app cannot be
 * updated.
 */
package com.fenlenex.hxxfapp.ui.main

import app.attributes.showToast

/**
 * 存储权限被禁止时, 提示无法更新
 *
 */
class StoragePermissionDeniedCallback(private val    mainActivity: MainActivity) : (Array<String>) -> Unit {
    override fun invoke(acts: Array<String>) {
        onPermissionDenied(acts)
    }

    fun onPermissionDenied(acts: Array<String>) {
       showToast("读写外部存储权限被禁止，无法更新app",mainActivity)
    }
}
