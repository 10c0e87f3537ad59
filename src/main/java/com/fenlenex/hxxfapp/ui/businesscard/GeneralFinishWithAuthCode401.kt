/*
 * Sets result code 0 with errorCode "401" on the hosting activity, then finishes it; the result is
 * set before finish.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.content.Intent

class GeneralFinishWithAuthCode401(
        private val fragment: BusinessCardGeneralFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.requireActivity().setResult(
                0, Intent().putExtra("errorCode", "401")
        )
        fragment.requireActivity().finish()
    }
}
