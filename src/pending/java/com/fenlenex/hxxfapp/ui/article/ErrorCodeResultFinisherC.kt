package com.fenlenex.hxxfapp.ui.article

import android.app.Activity

import h.n

class ErrorCodeResultFinisherC(
    private val fragment: ArticleDetailsFragment,
    private val pair: n<String, String>,
) : Function0<Unit> {
    override fun invoke() {
        finishWithErrorCode()
    }

    private fun finishWithErrorCode() {
        fragment.requireActivity().setResult(Activity.RESULT_CANCELED, ArticleEditActivity.buildResultIntent(2, pair.c()))
        fragment.requireActivity().finish()
    }
}
