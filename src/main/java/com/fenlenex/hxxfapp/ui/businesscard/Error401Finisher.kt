/*
 * Callable that ends the activity hosting an EditEducationFragment and hands back RESULT_CANCELED
 * with an "errorCode" extra of "401".
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.app.Activity
import android.content.Intent

/**
 * 401错误处理 lambda
 */
class Error401Finisher(
    private val fragment: EditEducationFragment
) : () -> Unit {
    override fun invoke() {
        finishWithErrorCode()
    }
    
    private fun finishWithErrorCode() {
        val resultIntent = Intent().apply {
            putExtra("errorCode", "401")
        }
        // The result is set before finish so the caller receives it; requireActivity throws if the
        // fragment is detached.
        fragment.requireActivity().setResult(Activity.RESULT_CANCELED, resultIntent)
        fragment.requireActivity().finish()
    }
}
