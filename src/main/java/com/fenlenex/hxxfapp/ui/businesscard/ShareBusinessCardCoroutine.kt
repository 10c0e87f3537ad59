/*
 * Shares the business card to WeChat as a mini-program card. It dismisses the loading dialog, then
 * hands ShareWx the scaled bitmap, a page path carrying shareId, a greeting with the card name,
 * and the mini-program type and id from the fragment's args.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.graphics.Bitmap
import app.util.ShareWx
import kotlinx.coroutines.CoroutineScope

class ShareBusinessCardCoroutine(
    private val context: BusinessCardShareFragment,
    private val shareId: String,
    private val scaleBitmap: Bitmap
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        context.loadingDialog?.dismiss()
        // wxApi and currentCardInfo must both be set before this runs, or it throws
        // NullPointerException after the dialog is dismissed.
        val wxApi = context.wxApi!!
        val path = "pages/index/index?shareId=$shareId"
        val text =
            "您好，我是${context.currentCardInfo!!.businessCardName}。这是我的名片，请查看！"
        val iconUrl = ""
        val miniPragramType = context.args.mpType
        val userName = context.args.mpId
        ShareWx.shareMiniProgramImage(
            wxApi,
            path,
            scaleBitmap,
            text,
            iconUrl,
            miniPragramType,
            userName
        )
    }
}
