/*
 * Closes the host activity as cancelled, handing the pair's first value back to the caller under
 * the errorCode extra.
 */
package com.fenlenex.hxxfapp.ui.article.web

import android.app.Activity
import android.content.Intent

/**
 * 带错误码结束Activity
 */
internal class FinishWithErrorFourth(
    private val fragment: ArticleDetailsWebFragment,
    private val pair: Pair<String, String>
) :
    () -> Unit {
    override fun invoke() {
        fragment.requireActivity().setResult(
            Activity.RESULT_CANCELED,
            Intent().putExtra("errorCode", pair.first)
        )
        // The result is set before finishing so the caller receives it.
        fragment.requireActivity().finish()
    }
}
