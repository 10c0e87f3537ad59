/*
 * Closes the error dialog, then runs the optional follow-up action; with a null action it only
 * dismisses.
 */
package com.fenlenex.hxxfapp.ui.article.web

import app.ui.dialog.ErrorDialog

/**
 * 先关闭对话框再执行操作
 */
class DismissThenRunAction(
    private val dialog: ErrorDialog,
    private val action: (() -> Unit)?
) : Function0<Unit> {
    override operator fun invoke() {
        dialog.dismiss()
        action?.invoke()
    }
}
