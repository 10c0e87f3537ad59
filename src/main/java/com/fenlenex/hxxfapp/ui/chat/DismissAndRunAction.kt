/*
 * Dialog callback that dismisses the dialog first, then runs the optional action if one was given.
 */
package com.fenlenex.hxxfapp.ui.chat

import app.ui.dialog.ErrorDialog

internal class DismissAndRunAction(
    private val dialog: ErrorDialog,
    private val action: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
        action?.invoke()
    }
}
