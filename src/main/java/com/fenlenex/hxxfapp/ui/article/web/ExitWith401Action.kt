/*
 * Ends the screen, reporting a cancelled result whose errorCode extra is the string 401.
 */
package com.fenlenex.hxxfapp.ui.article.web

import android.app.Activity.RESULT_CANCELED
import android.content.Intent

/**
 * 以错误码 401 返回并关闭页面
 */
class ExitWith401Action(private val fragment: ArticleWebListFragment) : Function0<Unit> {
    override operator fun invoke() {
        // The result is set before finish so that the caller receives it.
        fragment.requireActivity().setResult(RESULT_CANCELED, Intent().putExtra("errorCode", "401"))
        fragment.requireActivity().finish()
    }
}
