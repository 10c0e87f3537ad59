/*
 * Reports RESULT_CANCELED with an errorCode extra of "401" to the caller, then finishes the
 * activity hosting the mark-clue fragment.
 */
package com.fenlenex.hxxfapp.ui.client

import android.app.Activity
import android.content.Intent

class ClueUnauthorizedExit(
    private val fragment: ClientMarkClueFragment
) : () -> Unit {

    private fun exitUnauthorized(){
        fragment.requireActivity()
            .setResult(
                Activity.RESULT_CANCELED,
                Intent().putExtra("errorCode", "401")
            )
        // The result has to be set before finish, or the caller would not receive it.
        fragment.requireActivity().finish()
    }

    override fun invoke() {
        exitUnauthorized()
    }
}
