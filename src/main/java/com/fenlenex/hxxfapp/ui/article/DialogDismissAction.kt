/*
 * Dismisses the error dialog first and then runs the optional follow-up action; a null action
 * leaves only the dismissal.
 */
package com.fenlenex.hxxfapp.ui.article

import app.ui.dialog.ErrorDialog

class DialogDismissAction(
    private val dialog: ErrorDialog,
    private val action: (() -> Unit)?,
) : Function0<Unit> {
    override fun invoke() {
        dismissAndRun()
    }

    private fun dismissAndRun() {
        dialog.dismiss()
        action?.invoke()
    }
}
