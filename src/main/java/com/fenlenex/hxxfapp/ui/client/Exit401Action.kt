package com.fenlenex.hxxfapp.ui.client

import android.content.Intent

/**
 * Reports error code 401 to the host activity and closes it.
 */
class Exit401Action(private val fragment: CluePackListFragment) : () -> Unit {
    override fun invoke() = finishWithError()
    fun finishWithError() {
        // Result code 0 is RESULT_CANCELED. The caller reads the reason from the "errorCode"
        // string extra, set before finish().
        fragment.requireActivity().setResult(0, Intent().putExtra("errorCode", "401"))
        fragment.requireActivity().finish()
    }
}
