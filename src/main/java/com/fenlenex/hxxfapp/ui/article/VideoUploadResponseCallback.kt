/*
 * Parses an upload server's JSON response into a MultiUploadResult on the calling thread, and
 * moves only the UI work to the main thread. For code 200, it builds a video paragraph and inserts
 * it after selectedPosition. Any other code dismisses the loading dialog and shows an error toast.
 */
package com.fenlenex.hxxfapp.ui.article

import android.webkit.MimeTypeMap
import app.attributes.logVerbose
import app.attributes.showErrorToast
import com.google.gson.Gson
import com.fenlenex.hxxfapp.model.bean.ArticleParagraph
import com.fenlenex.hxxfapp.model.bean.MultiUploadResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VideoUploadResponseCallback(private val fragment: ArticleEditFragment) : (String) -> Unit {
    override fun invoke(response: String) {
        val uploadResult: MultiUploadResult = Gson().fromJson(response, MultiUploadResult::class.java)
        if (uploadResult.code != 200) {
            GlobalScope.launch(Dispatchers.Main) {
                fragment.loadingDialog?.dismiss()
                showErrorToast("服务器异常，视频文件上传失败", fragment.requireContext())
            }
            return
        }
        // The MIME type from the first URL's extension decides which of the first two URLs is the
        // video and which is the cover image.
        val extension = MimeTypeMap.getFileExtensionFromUrl(uploadResult.data[0])
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        logVerbose("UploadService extension=$extension, mimeType=$mimeType", "ArticleEditFrag")
        val videoParagraph = ArticleParagraph()
        GlobalScope.launch(Dispatchers.Main) {
            // For example, with [clip.mp4, cover.jpg], mp4 maps to a video type, so clip.mp4
            // becomes the video. The reverse order takes the else branch.
            if (mimeType?.contains("video") == true) {
                videoParagraph.video = uploadResult.data[0]
                if (uploadResult.data.size > 1) {
                    videoParagraph.videoImage = uploadResult.data[1]
                }
            } else {
                videoParagraph.videoImage = uploadResult.data[0]
                if (uploadResult.data.size > 1) {
                    videoParagraph.video = uploadResult.data[1]
                }
            }
            videoParagraph.videoVertical = fragment.isVerticalVideo
            fragment.loadingDialog?.dismiss()
            // As in the image path, this is checked before the insert, so a paragraph added just
            // before the last one scrolls the list to its end.
            val isLast = fragment.selectedPosition == fragment.paragraphs.lastIndex - 1
            fragment.paragraphs.add(fragment.selectedPosition + 1, videoParagraph)
            fragment.adapter?.notifyItemInserted(fragment.selectedPosition + 1)
            if (isLast) {
                fragment.recyclerView?.scrollToPosition(fragment.paragraphs.lastIndex)
            } else {
                fragment.recyclerView?.scrollToPosition(fragment.selectedPosition + 1)
            }
            fragment.recyclerView?.postDelayed({ fragment.showLastDisplayPopup() }, 350)
        }
    }
}
