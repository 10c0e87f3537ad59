/*
 * Cancels the host activity with a result intent built from 2 and the fixed code "401", setting
 * the result before finishing so the caller gets it.
 */
package com.fenlenex.hxxfapp.ui.article

import android.app.Activity

class UnauthorizedResultFinisher(
    private val fragment: ArticleDetailsFragment,
) : Function0<Unit> {
    override fun invoke() {
        finishWithError()
    }

    private fun finishWithError() {
        fragment.requireActivity().setResult(Activity.RESULT_CANCELED, ArticleEditActivity.buildResultIntent(2, "401"))
        fragment.requireActivity().finish()
    }
}
