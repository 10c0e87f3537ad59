/*
 * Callback that closes the given error dialog and then runs the optional follow-up action, if one
 * was supplied.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import app.ui.dialog.ErrorDialog

class DismissVideoDialogAction(
    private val dialog: ErrorDialog,
    private val action: (() -> Unit)?
) : () -> Unit {

    private fun dismissAndInvoke() {
        dialog.dismiss()
        (action)?.invoke()
    }

    override operator fun invoke() {
        dismissAndInvoke()
    }
}
