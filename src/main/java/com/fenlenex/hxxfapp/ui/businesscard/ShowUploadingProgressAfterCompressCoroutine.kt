/*
 * Sets the loading dialog's title to the uploading text. The result is null when the fragment has
 * no dialog, and Unit otherwise.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import kotlinx.coroutines.CoroutineScope

/**
 * 压缩后显示上传进度的协程 lambda 类
 */
class ShowUploadingProgressAfterCompressCoroutine(private val fragment: EditBusinessCardFragment) : suspend (CoroutineScope) -> Unit? {
    
    override suspend fun invoke(scope: CoroutineScope): Unit? {
        return fragment.loadingDialog?.setLoadingTitleText("上传中")
    }
}
