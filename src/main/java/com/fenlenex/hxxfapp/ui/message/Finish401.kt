/*
 * Ends the host activity as cancelled and puts errorCode "401" in the result intent for the caller
 * to read.
 */
package com.fenlenex.hxxfapp.ui.message

import android.app.Activity
import android.content.Intent

class Finish401(private val fragment: InfoKeepFragment): () -> Unit {
    fun run() {
        fragment.requireActivity().setResult(Activity.RESULT_CANCELED, Intent().putExtra("errorCode", "401"))
        fragment.requireActivity().finish()
    }

    override fun invoke() {
        run()
    }
}
