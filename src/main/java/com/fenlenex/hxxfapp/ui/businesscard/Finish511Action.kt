/*
 * Callback that closes the video fragment's activity as cancelled; the result intent carries
 * "errorCode" = "511" and is set before finish() so the caller receives it.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.app.Activity.RESULT_CANCELED
import android.content.Intent

class Finish511Action(
    private val fragment: EditVideoFragment
) : () -> Unit {

    private fun finishWithErrorCode511() {
        fragment.requireActivity().setResult(RESULT_CANCELED, Intent().putExtra("errorCode", "511"))
        fragment.requireActivity().finish()
    }

    override operator fun invoke() {
        finishWithErrorCode511()
    }
}
