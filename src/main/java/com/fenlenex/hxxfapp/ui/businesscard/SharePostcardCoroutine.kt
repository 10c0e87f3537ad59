/*
 * Shares the background bitmap to WeChat as a plain image after dismissing the loading dialog.
 * wxApi must be non-null, or it throws NullPointerException.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.graphics.Bitmap
import app.util.ShareWx
import kotlinx.coroutines.CoroutineScope

class SharePostcardCoroutine(private val context: BusinessCardShareFragment, private val bgBitmap: Bitmap) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        context.loadingDialog?.dismiss()
        val wxApi = context.wxApi!!
        ShareWx.shareImage(
            wxApi,
            bgBitmap,
            0
        )
    }
}
