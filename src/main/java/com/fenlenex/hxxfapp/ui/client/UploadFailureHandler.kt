/*
 * Suspending callback for a failed photo upload that first closes the fragment's loading dialog,
 * then shows an error toast.
 */
package com.fenlenex.hxxfapp.ui.client

import app.attributes.showErrorToast
import kotlinx.coroutines.CoroutineScope

class UploadFailureHandler(private val fragment: AddClueRecordFragment) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.loadingDialog?.dismiss()
        showErrorToast("服务器异常，照片文件上传失败", fragment.requireContext())
    }
}
