/*
 * Closes the given error dialog first, then runs the optional follow-up action; with a null action
 * it only closes the dialog.
 */
package com.fenlenex.hxxfapp.ui.client

import app.ui.dialog.ErrorDialog

class ClueDialogDismissAction(
    private val dialog : ErrorDialog,
    private val action : (() -> Unit)?
) : () -> Unit {
    private fun dismissAndRun() {
        dialog.dismiss()
        action?.invoke()
    }

    override fun invoke() {
        dismissAndRun()
    }
}
