/*
 * Ends the host activity as cancelled, returning a plain intent whose "errorCode" extra holds the
 * pair's first element; the second is ignored.
 */
package com.fenlenex.hxxfapp.ui.article

import android.app.Activity
import android.content.Intent


class IntentErrorCodeFinisherC(
    private val fragment: ArticleDetailsFragment,
    private val pair: Pair<String, String>,
) : Function0<Unit> {
    override fun invoke() {
        finishWithIntentError()
    }

    private fun finishWithIntentError() {
        // setResult runs before finish so the extra reaches the calling activity.
        fragment.requireActivity().setResult(Activity.RESULT_CANCELED, Intent().putExtra("errorCode", pair.first))
        fragment.requireActivity().finish()
    }
}
