/*
 * Ends the screen with a cancelled result whose errorCode string extra is the first element of the
 * error pair.
 */
package com.fenlenex.hxxfapp.ui.article.web

import android.app.Activity
import android.content.Intent

/**
 * 以错误信息中的错误码返回并关闭页面
 */
class ExitWithErrorSecond(
    private val fragment: ArticleWebListFragment,
    private val errorInfo: Pair<String, String>
) : Function0<Unit> {
    override operator fun invoke() {
        // The second element of the pair is never sent back.
        fragment.requireActivity().setResult(Activity.RESULT_CANCELED, Intent().putExtra("errorCode", errorInfo.first))
        fragment.requireActivity().finish()
    }
}
