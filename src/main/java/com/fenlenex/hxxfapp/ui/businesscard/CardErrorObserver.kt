/*
 * Reports business-card errors, given as a code and message pair, on ShowBusinessCardFragment.
 * Each handled result first dismisses the fragment's loading dialog. Two codes then show a
 * blocking ErrorDialog that closes the host activity. Every other code shows a toast with the
 * pair's second value.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Observer
import app.attributes.Resource
import app.attributes.ToastUtils
import app.ui.dialog.ErrorDialog

/**
 * 观察名片相关的异常信息，用以反馈相关异常信息
 */
class CardErrorObserver(private val fragment: ShowBusinessCardFragment) : Observer<Resource<Pair<String, String>>> {
    override fun onChanged(t: Resource<Pair<String, String>>) {
        handleResult(t)
    }

    private fun handleResult(result: Resource<Pair<String, String>>) {
        // A null from getContentIfNotHandled means nothing is dismissed or shown.
        result.getContentIfNotHandled()?.let {
            fragment.loadingDialog?.dismiss()
            // "CheckError" has an empty branch, so it falls through to the toast like any unlisted
            // code.
            when (it.first) {
                "401" -> {
                    val confirmDialog = ErrorDialog(fragment.requireContext())
                    confirmDialog.title = "登录状态已失效"
                    confirmDialog.message = "您的登录状态已失效，请重新登录！"
                    // Back presses and outside taps cannot close it, which leaves the confirm
                    // callback as the way out.
                    confirmDialog.setCancelable(false)
                    confirmDialog.setConfirmCallback {
                        confirmDialog.dismiss()
                        // The caller gets RESULT_CANCELED plus an errorCode extra matching the
                        // branch, here "401", before the activity finishes.
                        fragment.requireActivity()
                            .setResult(Activity.RESULT_CANCELED, Intent().putExtra("errorCode", "401"))
                        fragment.requireActivity().finish()
                    }
                    confirmDialog.show()
                    // Returning skips the toast below.
                    return
                }
                "511" -> {
                    val confirmDialog = ErrorDialog(fragment.requireContext())
                    confirmDialog.title = "温馨提示"
                    confirmDialog.message = "你已退出该企业 请切换到个人版"
                    confirmDialog.setCancelable(false)
                    confirmDialog.setConfirmCallback {
                        confirmDialog.dismiss()
                        fragment.requireActivity()
                            .setResult(Activity.RESULT_CANCELED, Intent().putExtra("errorCode", "511"))
                        fragment.requireActivity().finish()
                    }
                    confirmDialog.show()
                    return
                }
                "CheckError" -> {
                }
            }
            val message = it.second
            ToastUtils.showToast(message, fragment.requireContext())
        }
    }
}
