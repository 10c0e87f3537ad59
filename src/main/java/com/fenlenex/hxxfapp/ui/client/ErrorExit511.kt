/*
 * Ends the host Activity with result code 0 and an errorCode extra of 511. The result is set
 * before finish so the caller receives it.
 */
package com.fenlenex.hxxfapp.ui.client

import android.content.Intent

class ErrorExit511(private val fragment: ClueDetailsFragment) : () -> Unit {
    override fun invoke() {
        fragment.requireActivity().setResult(0, Intent().putExtra("errorCode", "511"))
        fragment.requireActivity().finish()
    }
}
