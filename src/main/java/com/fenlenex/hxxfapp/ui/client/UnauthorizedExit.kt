/*
 * Finishes the host Activity with result code 0 and an errorCode extra of 401. The result is set
 * before finish so the caller can read it.
 */
package com.fenlenex.hxxfapp.ui.client

import android.content.Intent

class UnauthorizedExit(private val fragment: ClueDetailsFragment) : () -> Unit {
    override fun invoke() {
        fragment.requireActivity().setResult(0, Intent().putExtra("errorCode", "401"))
        fragment.requireActivity().finish()
    }
}
