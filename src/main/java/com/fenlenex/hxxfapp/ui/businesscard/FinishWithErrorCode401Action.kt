/*
 * When invoked, sets the host activity's result to code 0 (RESULT_CANCELED) with an errorCode
 * extra of "401", then finishes it.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.content.Intent

class FinishWithErrorCode401Action(val fragment: RecordAudioFragment) : () -> Unit {
    override fun invoke() {
        fragment.requireActivity().setResult(0, Intent().putExtra("errorCode", "401"))
        fragment.requireActivity().finish()
    }
}
