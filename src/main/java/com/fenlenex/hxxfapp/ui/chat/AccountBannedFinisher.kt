/*
 * Ends the hosting activity with RESULT_CANCELED and an errorCode extra of "511" in the result
 * intent; invoke and finishWithError do the same.
 */
package com.fenlenex.hxxfapp.ui.chat

import android.app.Activity
import android.content.Intent

class AccountBannedFinisher(
    private val fragment: ChatFragment
) : Function0<Unit> {
    fun finishWithError() {
        fragment.requireActivity().setResult(Activity.RESULT_CANCELED, Intent().putExtra("errorCode", "511"))
        fragment.requireActivity().finish()
    }

    override fun invoke() {
        finishWithError()
    }
}
