/*
 * When invoked, finishes the chat fragment's activity with RESULT_CANCELED and errorCode "511" in
 * the result intent.
 */
package com.fenlenex.hxxfapp.ui.chat

import android.app.Activity
import android.content.Intent

class UserBlockedFinisher(private val fragment: ChatFragment) : Function0<Unit> {
    override fun invoke() {
        fragment.requireActivity().setResult(Activity.RESULT_CANCELED, Intent().putExtra("errorCode", "511"))
        fragment.requireActivity().finish()
    }
}
