/*
 * Sets the loading dialog's title to a fixed uploading text; nothing happens when loadingDialog is
 * null.
 */
package com.fenlenex.hxxfapp.ui.article

import kotlinx.coroutines.CoroutineScope

class ShowUploadingTip(private val fragment: ArticleEditFragment) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.loadingDialog?.setLoadingTitleText("上传中")
    }
}
