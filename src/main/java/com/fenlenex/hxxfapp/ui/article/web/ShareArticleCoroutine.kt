/*
 * Builds an article share link and sends it to WeChat as a webpage with a cover image. Then, on
 * the main thread, it dismisses the loading dialog and shows a toast if sending failed.
 */
package com.fenlenex.hxxfapp.ui.article.web

import app.attributes.logVerbose
import app.attributes.showErrorToast
import app.util.ShareWx
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.model.bean.ArticleDetails
import com.tencent.mm.opensdk.openapi.IWXAPI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 分享文章的协程任务
 */
internal class ShareArticleCoroutine(
    private val details: ArticleDetails,
    private val shareId: String,
    private val api: IWXAPI,
    private val isChat: Boolean,
    private val fragment: ArticleDetailsWebFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If a preference is missing, it becomes an empty string, so the link is still built with
        // a blank tenantId or appId.
        val tenantId = App.preferences.getString("key_user_tenant_id", "") ?: ""
        val appId = App.preferences.getString("wx_app_web_id", "") ?: ""
        val url =
            "http://share.example/verify.html?type=article&id=${details.id}&shareId=$shareId&tenantId=$tenantId&appId=${appId}"

        logVerbose("shareArticle url = $url", "ArtDetailsWebFrag")

        // A true isChat passes 1 as the session scene, otherwise 0. An article with no cover falls
        // back to the default image URL.
        val sendResult = ShareWx.shareWebpageWithCover(
            api = api,
            title = details.title,
            description = details.description,
            wxSceneSession = if (isChat) 1 else 0,
            webpageUrl = url,
            coverUrl = details.coverImg ?: "https://images.example/work-default.png"
        )

        // The dialog and the toast touch views, so this part switches to the main thread.
        withContext(Dispatchers.Main) {
            fragment.loadingDialog
                ?.dismiss()

            if (!sendResult) {
                "分享失败".showErrorToast(fragment.requireContext())
            }
        }
    }
}
