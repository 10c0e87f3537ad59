/*
 * Closes the error dialog, then runs the optional follow-up task; a null task only closes the
 * dialog.
 */
package com.fenlenex.hxxfapp.ui.article.web

import app.ui.dialog.ErrorDialog

/**
 * 关闭错误框并执行一个任务
 */
class DismissDialogAction(
    private val dialog: ErrorDialog,
    private val action: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
        action?.invoke()
    }
}
