/*
 * Shares an article to WeChat as a webpage link with a cover image. The link is built from the
 * article, the share id and two stored preferences. Afterwards it closes the fragment's loading
 * dialog on the main thread and reports any failure.
 */
package com.fenlenex.hxxfapp.ui.article.web

import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.model.bean.ArticleDetails
import com.tencent.mm.opensdk.openapi.IWXAPI
import app.attributes.logDebug
import app.attributes.showErrorToast
import app.util.ShareWx
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 分享文章到微信
 */
class ShareArticleTask(
    private val data: ArticleDetails,
    private val shareId: String,
    private val api: IWXAPI,
    private val isChat: Boolean,
    private val fragment: ArticleWebListFragment,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // Missing preferences become empty strings in the link instead of failing.
        val tenantId = App.preferences.getString("key_user_tenant_id", "") ?: ""
        val appId = App.preferences.getString("wx_app_web_id", "") ?: ""
        val url = "http://share.example/verify.html?type=article&id=${data.id}&shareId=${shareId}&tenantId=${tenantId}&appId=${appId}"
        logDebug("shareArticle url = $url", "ArticleWebListFrag")

        // The scene is 1 for a chat share and 0 otherwise, and an article with no cover uses a
        // fixed default image.
        val result = ShareWx.shareWebpageWithCover(
            api, data.title, data.description,
            if (isChat) 1 else 0, url,
            data.coverImg
                ?: "https://images.example/assets/work-default.png"
        )

        // View work runs on Main, and the loading dialog closes whether or not the share
        // succeeded.
        withContext(Dispatchers.Main) {
            fragment.loadingDialog?.dismiss()
            if (!result) showErrorToast("分享失败", fragment.requireContext())
        }
    }
}
