package com.fenlenex.hxxfapp.ui.article

import app.ui.dialog.ErrorDialog

/**
 * Dismisses the dialog, then runs the optional follow-up action.
 */
class DismissAndRunAction(
    private val dialog: ErrorDialog,
    private val action: (() -> Unit)?
) : () -> Unit {
    /**
     * The dialog is dismissed first; with a null action only the dismissal happens.
     */
    override fun invoke() {
        dialog.dismiss()
        action?.invoke()
    }
}
