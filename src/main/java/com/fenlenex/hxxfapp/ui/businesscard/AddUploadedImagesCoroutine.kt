/*
 * Coroutine body run after a multi-image upload succeeds: it closes the loading dialog, replaces
 * the placeholder entry with the uploaded URIs, updates the count label and redraws the list.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.net.Uri
import android.widget.TextView

import com.fenlenex.hxxfapp.R

import com.fenlenex.hxxfapp.model.bean.MultiUploadResult

import kotlinx.coroutines.CoroutineScope

class AddUploadedImagesCoroutine(
    private val fragment: EditPhotoFragment,
    private val uploadResult: com.fenlenex.hxxfapp.model.bean.MultiUploadResult
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(p1: CoroutineScope) {
        fragment.loadingDialog?.dismiss()

        // 去除掉占位项
        fragment.dataWithId.removeAll { it.second == Uri.EMPTY }

        // 加载已上传的图片到RecyclerView中.
        fragment.dataWithId.addAll(uploadResult.data.map {
                uploadedImages: String -> Pair("uploaded", Uri.parse(uploadedImages))
        })

        // The count is written before the placeholder is added back, so it leaves the placeholder
        // out: 3 kept plus 4 uploaded shows 7/9.
        fragment.requireView().findViewById<TextView>(R.id.tv_count).text = "${fragment.dataWithId.size}/9"

        // With 9 or more entries, no placeholder row is appended.
        if (fragment.dataWithId.size < 9) {
            fragment.dataWithId.add(Pair("", Uri.EMPTY))
        }
        fragment.mAdapter.notifyDataSetChanged()
    }
}
