/*
 * Closes the error dialog first, then runs the optional follow-up action, if there is one.
 */
package com.fenlenex.hxxfapp.ui.message

import app.ui.dialog.ErrorDialog

class DismissAndRun(
    private val dialog: ErrorDialog,
    private val action: (() -> Unit)?
): () -> Unit {
    fun run() {
        dialog.dismiss()
        action?.invoke()
    }

    override fun invoke() {
        run()
    }

}
