/*
 * Error path for business-card sharing: it dismisses the loading dialog if one is shown, then
 * shows a "sharing error" toast.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import app.attributes.showErrorToast
import kotlinx.coroutines.CoroutineScope

class ShareBusinessCardErrorCoroutine(private val context: BusinessCardShareFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        context.loadingDialog?.dismiss()
        showErrorToast("分享异常", context.requireContext())
    }
}
