/*
 * Closes the given error dialog, then invokes the optional action; a null action leaves nothing to
 * run after the dialog closes.
 */
package com.fenlenex.hxxfapp.ui.client

import app.ui.dialog.ErrorDialog

class DetailDialogDismissAction(
    val dialog : ErrorDialog,
    val action : (() -> Unit)?,
) : () -> Unit {
    private  fun dismissAndRun() {
        dialog.dismiss()
        action?.invoke()
    }

    override fun invoke() {
        dismissAndRun()
    }
}
