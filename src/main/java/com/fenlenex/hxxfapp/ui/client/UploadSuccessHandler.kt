/*
 * Suspending callback for a successful multi-photo upload that closes the loading dialog, appends
 * a thumbnail URI for each uploaded file to the fragment's photo list, and refreshes the adapter.
 */
package com.fenlenex.hxxfapp.ui.client

import android.net.Uri
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.MultiUploadResult
import kotlinx.coroutines.CoroutineScope

class UploadSuccessHandler(
    private val fragment: AddClueRecordFragment, private val uploadResult: MultiUploadResult
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.loadingDialog?.dismiss()

        // Removing placeholders before appending keeps the empty slot last: for example, 3 photos
        // plus a placeholder with 2 uploaded gives 5 photos plus a new placeholder.
        fragment.dataWithId.removeAll(EmptyUriFilter)
        val dimensionPixelSize = fragment.resources.getDimensionPixelSize(R.dimen.dp_109)
        // 通过 OSS 图片处理参数请求缩略图
        val uploaded =
            uploadResult.data.map { "uploaded" to Uri.parse("$it?x-oss-process=image/resize,m_fill,h_$dimensionPixelSize,w_$dimensionPixelSize") }
        fragment.dataWithId.addAll(uploaded)

        // 未满 9 张时追加一个空的占位项
        if (fragment.dataWithId.size < 9) fragment.dataWithId.add(
            "" to Uri.EMPTY
        )

        fragment.photoAdapter?.notifyDataSetChanged()
    }

    /**
     * Matches placeholder entries, whose Uri equals Uri.EMPTY.
     */
    private object EmptyUriFilter : (Pair<String, Uri>) -> Boolean {
        override fun invoke(it: Pair<String, Uri>): Boolean {
            return it.second == Uri.EMPTY
        }

    }
}
