/*
 * Reacts to denied permissions by showing a fixed error toast through the application context; the
 * denied permission names are ignored.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import app.attributes.showErrorToast
import com.fenlenex.hxxfapp.App

object PermissionDeniedHandler : (Array<String>) -> Unit {
    override fun invoke(denieds: Array<String>) {
        showErrorToast("\u8bf7\u540c\u610f\u76f8\u5173\u6743\u9650\uff0c\u5426\u5219\u529f\u80fd\u65e0\u6cd5\u4f7f\u7528", App.context)
    }
}
