/*
 * Handles the upload result string. It first removes the local prepared file when it is a
 * temporary copy and clears the fragment's selectedFile. It then parses the response as JSON and
 * reports success only when parsing gives a result whose code is 200.
 */
package com.fenlenex.hxxfapp.ui.article

import app.attributes.logDebug
import com.google.gson.Gson
import com.fenlenex.hxxfapp.model.bean.MultiUploadResult

class UploadFinishCallback(
    private val fragment: ArticleEditFragment,
    private val realPath: String?,
    private val isGIF: Boolean,
    private val onSuccess: ((MultiUploadResult) -> Unit)?,
    private val onError: ((String) -> Unit)?
) : (String) -> Unit {
    override fun invoke(it: String) {
        "compressThenUploadImg onFinished = $it".logDebug("ArticleEditFrag")
        if (fragment.selectedFile?.exists() == true) {
            "compressThenUploadImg realPath = $realPath".logDebug("ArticleEditFrag")
            "compressThenUploadImg absolutePath = ${fragment.selectedFile?.absolutePath}".logDebug("ArticleEditFrag")
            // The file survives only for a GIF whose selectedFile is the original at realPath; a
            // compressed copy, or a GIF file at another path, is deleted.
            if (!isGIF || realPath != fragment.selectedFile?.absolutePath) {
                fragment.selectedFile?.delete()
            }
        }
        // Gson yields null for an empty response, which leads to the error branch below.
        val result = Gson().fromJson(it, MultiUploadResult::class.java)
        fragment.selectedFile = null
        if (result == null || result.code != 200) {
            onError?.invoke("上传失败")
        } else {
            onSuccess?.invoke(result)
        }
    }
}
