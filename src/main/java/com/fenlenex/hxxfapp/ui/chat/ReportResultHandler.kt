/*
 * Shows the outcome of a user report: once the fragment's lifecycle is at least started, it
 * dismisses the loading dialog and shows a success or failure toast.
 */
package com.fenlenex.hxxfapp.ui.chat

import androidx.lifecycle.lifecycleScope
import app.attributes.showErrorToast

class ReportResultHandler(private val fragment: ChatFragment) : (Boolean) -> Unit {
    fun showReportResult(isSuccess: Boolean) {
        fragment.lifecycleScope.launchWhenStarted {
            fragment.loadingDialog?.dismiss()
            showErrorToast(if (isSuccess) "举报成功，如该用户发送违规内容属实，会将该账号进行封禁" else "网络异常，举报失败", fragment.requireContext())
        }
    }

    override fun invoke(isSuccess: Boolean) {
        showReportResult(isSuccess)
    }
}
