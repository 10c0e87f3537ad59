/*
 * Ignores the array of denied permission names and shows a fixed error toast using the application
 * context.
 */
package com.fenlenex.hxxfapp.ui.article

import app.attributes.showErrorToast
import com.fenlenex.hxxfapp.App

object CameraPermissionDeniedHandler : (Array<String>) -> Unit {
    override fun invoke(it: Array<String>) {
        showErrorToast("请同意相关权限，否则功能无法使用", App.context)
    }
}
