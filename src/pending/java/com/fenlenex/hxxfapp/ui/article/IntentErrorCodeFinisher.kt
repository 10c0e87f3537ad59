package com.fenlenex.hxxfapp.ui.article

import android.app.Activity
import android.content.Intent

import h.n

class IntentErrorCodeFinisher(
    private val fragment: ArticleDetailsFragment,
    private val pair: n<String, String>,
) : Function0<Unit> {
    override fun invoke() {
        finishWithIntentError()
    }

    private fun finishWithIntentError() {
        fragment.requireActivity().setResult(Activity.RESULT_CANCELED, Intent().putExtra("errorCode", pair.c()))
        fragment.requireActivity().finish()
    }
}
