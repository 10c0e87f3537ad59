/*
 * Shown on the main thread when a clue photo upload fails: closes the fragment's loading dialog
 * and shows an error toast.
 */
package com.fenlenex.hxxfapp.ui.client

import app.attributes.showErrorToast
import kotlinx.coroutines.CoroutineScope

class ClueUploadFailureHandler(
    private val fragment: ClientMarkClueFragment
) : suspend (CoroutineScope) -> Unit {
    fun handleFailure() {
        fragment.loadingDialog?.dismiss()
        "服务器异常，照片文件上传失败".showErrorToast(fragment.requireContext())
    }

    /**
     * As a suspend (CoroutineScope) -> Unit, this object can be passed directly as a launch block.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        handleFailure()
    }
}
