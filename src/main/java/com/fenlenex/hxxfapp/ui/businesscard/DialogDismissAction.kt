/*
 * Dismisses the error dialog, then runs the optional follow-up action if one was given.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import app.ui.dialog.ErrorDialog

class DialogDismissAction(
        private val dialog: ErrorDialog,
        private val action: (() -> Unit)?,
) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
        action?.invoke()
    }
}
