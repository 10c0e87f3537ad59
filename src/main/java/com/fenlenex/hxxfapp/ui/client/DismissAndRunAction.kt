package com.fenlenex.hxxfapp.ui.client

import app.ui.dialog.ErrorDialog

/**
 * Action for error dialog: dismiss dialog and run provided action if exists
 */
class DismissAndRunAction(
    private val dialog: ErrorDialog,
    private val action: (() -> Unit)?
) : () -> Unit {
    override fun invoke() = dismissAndRun()
    fun dismissAndRun() {
        // The dialog is dismissed before the action runs. A null action only dismisses.
        dialog.dismiss()
        action?.invoke()
    }
}
