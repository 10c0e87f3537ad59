/*
 * Ends the host activity as RESULT_CANCELED with a result intent built from 2 and the pair's first
 * element; the second element is never read.
 */
package com.fenlenex.hxxfapp.ui.article

import android.app.Activity


class ErrorCodeResultFinisherB(
    private val fragment: ArticleDetailsFragment,
    private val pair: Pair<String, String>,
) : Function0<Unit> {
    override fun invoke() {
        finishWithErrorCode()
    }

    private fun finishWithErrorCode() {
        // The result is set before finish so that it is delivered to the calling activity.
        fragment.requireActivity().setResult(Activity.RESULT_CANCELED, ArticleEditActivity.buildResultIntent(2, pair.first))
        fragment.requireActivity().finish()
    }
}
