/*
 * Coroutine body for a failed video upload: it closes the video fragment's loading dialog and
 * shows a fixed error toast.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import app.attributes.showErrorToast

import kotlinx.coroutines.CoroutineScope

class ShowVideoUploadErrorCoroutine(
    private val fragment: EditVideoFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(p1: CoroutineScope) {
        fragment.loadingDialog?.dismiss()
        showErrorToast("服务器异常，视频文件上传失败", fragment.requireContext())
    }
}
