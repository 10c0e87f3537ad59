/*
 * Callable that closes an ErrorDialog, then runs an optional follow-up action.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import app.ui.dialog.ErrorDialog

/**
 * 错误对话框操作 lambda
 */
class DismissDialogAction(
    private val dialog: ErrorDialog,
    private val action: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
        // A null action means the call only dismisses the dialog.
        action?.invoke()
    }
}
