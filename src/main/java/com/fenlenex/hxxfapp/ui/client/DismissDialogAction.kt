/*
 * Closes the given error dialog, then runs the optional follow-up action, or skips it when it is
 * null.
 */
package com.fenlenex.hxxfapp.ui.client

import app.ui.dialog.ErrorDialog

class DismissDialogAction(
    private val dialog: ErrorDialog,
    private val action: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
        action?.invoke()
    }
}
