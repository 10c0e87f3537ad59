/*
 * Finishes the hosting activity with a canceled result carrying the "errorCode" extra "401". It
 * throws if the fragment is not attached.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.app.Activity
import android.content.Intent

class ExitWith401FinalAction(private val context: BusinessCardShareFragment) : () -> Unit {
    override fun invoke() {
        context.requireActivity().setResult(Activity.RESULT_CANCELED, Intent().putExtra("errorCode", "401"))
        context.requireActivity().finish()
    }
}
