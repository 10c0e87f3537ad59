/*
 * Coroutine body that prepares a picked image and uploads it. It resolves the URI to a file path.
 * A GIF keeps a file built from that path and also gets its first frame extracted, while any other
 * image is compressed into outputPath. The prepared file goes into the fragment's selectedFile,
 * and the loading dialog's title is switched on the main thread. The files are then handed to
 * OssUploader with an UploadFinishCallback, which later reports success or error.
 */
package com.fenlenex.hxxfapp.ui.article

import android.net.Uri
import app.attributes.logDebug
import app.util.BitmapUtil
import app.util.UriPathResolver
import app.upload.OssUploader
import com.fenlenex.hxxfapp.model.bean.MultiUploadResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class CompressThenUploadImg(
    private val photoPath: Uri,
    private val fragment: ArticleEditFragment,
    private val outputPath: String,
    private val onError: ((String) -> Unit)?,
    private val onSuccess: ((MultiUploadResult) -> Unit)?
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            "compressThenUploadImg photoPath = ${photoPath.path}".logDebug("ArticleEditFrag")
            val gifFile: File?
            val realPath = UriPathResolver.getPath(fragment.requireContext(), photoPath)
            "compressThenUploadImg realPath = $realPath".logDebug("ArticleEditFrag")
            // A null resolved path counts as non-GIF, so a null realPath never reaches the
            // File(realPath) calls in the GIF branch.
            val isGIF = realPath?.endsWith(".gif", true) ?: false
            if (isGIF) {
                fragment.selectedFile = File(BitmapUtil.getFilePath(File(realPath)))
                gifFile = File(BitmapUtil.extractGifFirstFrame(File(realPath)))
            } else {
                fragment.selectedFile =
                    File(BitmapUtil.compressUriToFile(photoPath, outputPath, fragment.requireContext()))
                gifFile = null
            }
            withContext(Dispatchers.Main, ShowUploadingTip(fragment))

            // 如果gifFile存在，则将其与selectedFile一起上传
            val selectedFiles = if (gifFile != null && gifFile.exists()) {
                arrayOf(fragment.selectedFile!!, gifFile)
            } else {
                arrayOf(fragment.selectedFile!!)
            }

            OssUploader.uploadDirect(
                selectedFiles,
                "Image",
                onFinished = UploadFinishCallback(fragment, realPath, isGIF, onSuccess, onError)
            )
        } catch (e: Exception) {
            e.printStackTrace()
            // A message mentioning a permission denial or EACCES gets the permission error text;
            // any other failure, including one with a null message, gets the network error text.
            if (e.message?.contains("Permission denied") == true ||
                e.message?.contains("EACCES") == true
            ) {
                onError?.invoke("没有相应的权限，图片上传失败")
            } else {
                onError?.invoke("网络异常，图片上传失败")
            }

        }
    }
}
