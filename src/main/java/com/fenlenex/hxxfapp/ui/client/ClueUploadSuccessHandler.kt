/*
 * Runs after clue photos upload successfully, rebuilding the fragment's photo grid list from the
 * returned URLs. Entries matched by EmptyUriFilter are removed first. Each returned URL is then
 * appended with an OSS image-processing query that crops and fills it to a square of the dp_109
 * size in pixels. If there is room, the Uri.EMPTY add-button entry is put back.
 */
package com.fenlenex.hxxfapp.ui.client

import android.net.Uri
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.MultiUploadResult
import kotlinx.coroutines.CoroutineScope

class ClueUploadSuccessHandler(
    private val fragment: ClientMarkClueFragment,
    private val uploadResult: MultiUploadResult
) : suspend (CoroutineScope) -> Unit {
    fun handleSuccess() {
        fragment.loadingDialog?.dismiss()
        fragment.photoData.removeAll(EmptyUriFilter)
        val size = fragment.resources.getDimensionPixelSize(R.dimen.dp_109)
        uploadResult.data.forEach {
            // If dp_109 resolves to 300 px, the result is
            // "<url>?x-oss-process=image/resize,m_fill,h_300,w_300".
            fragment.photoData.add("uploaded" to Uri.parse("$it?x-oss-process=image/resize,m_fill,h_$size,w_$size"))
        }
        // The add-button sentinel is appended only below 9 entries. Eight photos get the sentinel
        // as the ninth cell, and nine photos get none.
        if (fragment.photoData.size < 9){
            fragment.photoData.add("" to Uri.EMPTY)
        }
        fragment.photoAdapter.notifyDataSetChanged()
    }

    override suspend fun invoke(scope: CoroutineScope) {
        handleSuccess()
    }
}
