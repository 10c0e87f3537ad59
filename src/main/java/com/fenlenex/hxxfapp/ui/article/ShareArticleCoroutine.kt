/*
 * Shares an article as a web page through ShareWx: tenant and app ids read from preferences go
 * into a link with the article id and shareId, a scene and cover are chosen, and the call's result
 * decides the feedback. The share runs on the caller's dispatcher; only the UI step switches to
 * the main thread.
 */
package com.fenlenex.hxxfapp.ui.article

import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.model.bean.ArticleDetails
import com.tencent.mm.opensdk.openapi.IWXAPI

import app.attributes.logMessage
import app.attributes.showErrorToast
import app.util.ShareWx

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShareArticleCoroutine(
    private val data: ArticleDetails,
    private val shareId: String,
    private val wxApi: IWXAPI,
    private val isChat: Boolean,
    private val fragment: ArticleDetailsFragment,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // 构建分享URL
        val tenantId = App.preferences.getString("key_user_tenant_id", "") ?: ""
        val appId = App.preferences.getString("wx_app_web_id", "") ?: ""

        val shareUrl = "https://share.example/verify.html?type=article&id=${data.id}&shareId=${shareId}&tenantId=${tenantId}&appId=${appId}"

        logMessage("shareArticle url = $shareUrl", "ArticleDetailsFrag")

        // isChat true passes scene 1, false passes 0.
        val scene = if (isChat) 1 else 0

        // 分享默认封面
        var shareCover: String? = data.coverImg
        // Only a null cover is replaced by the default image; any non-null value is used as is.
        if (shareCover == null) {
            shareCover = "https://images.example/work-default.png"
        }

        val isSuccess = ShareWx.shareWebpageWithCover(
            wxApi,
            data.title,
            data.description,
            scene,
            shareUrl,
            shareCover
        )

        // Dismissing the dialog and showing a toast touch views, so they run on Main; the loading
        // dialog closes whether or not the share succeeded.
        withContext(Dispatchers.Main) {
            fragment.loadingDialog?.dismiss()
            if (!isSuccess) {
                showErrorToast("分享失败", fragment.requireContext())
            }
        }
    }
}
