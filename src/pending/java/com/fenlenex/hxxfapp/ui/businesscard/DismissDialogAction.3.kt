package com.fenlenex.hxxfapp.ui.businesscard

import app.ui.dialog.ErrorDialog

class DismissDialogAction(
    val dialog: ErrorDialog,
    val action: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
        action?.invoke()
    }
}
