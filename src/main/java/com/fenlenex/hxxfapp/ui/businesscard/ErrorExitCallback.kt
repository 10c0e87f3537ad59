/*
 * Closes the error dialog, then finishes the host activity, first setting a cancelled result
 * carrying errorCode "401" for the caller.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.app.Activity
import android.content.Intent
import app.ui.dialog.ErrorDialog

class ErrorExitCallback(
    val dialog: ErrorDialog,
    val fragment: EditBusinessCardFragment
) : () -> Unit {

    override fun invoke() {
        dialog.dismiss()
        fragment.requireActivity().setResult(
            Activity.RESULT_CANCELED, Intent().putExtra("errorCode", "401")
        )
        fragment.requireActivity().finish()
    }
}
