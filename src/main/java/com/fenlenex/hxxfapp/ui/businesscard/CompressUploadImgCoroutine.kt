/*
 * Saves the bitmap to a file at outputPath, shows upload progress on the main thread, then starts
 * a direct upload whose results reach onSuccess or onError through UploadResultCallback. Any
 * exception in these steps becomes a message passed to onError.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.graphics.Bitmap
import app.util.BitmapUtil
import app.upload.OssUploader
import com.fenlenex.hxxfapp.model.bean.MultiUploadResult
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CompressUploadImgCoroutine(
    val fragment: EditBusinessCardFragment,
    val bitmap: Bitmap,
    val outputPath: String,
    val onSuccess: ((MultiUploadResult) -> Unit)?,
    val onError: ((String) -> Unit)?
) : suspend (CoroutineScope) -> Unit? {

    override suspend fun invoke(scope: CoroutineScope): Unit? {
        try {
            fragment.imageFile = File(BitmapUtil.saveBitmap(bitmap, outputPath, fragment.requireContext()))
            // withContext suspends until the main-thread progress step finishes, so the upload
            // starts only after it.
            withContext(Dispatchers.Main, ShowUploadingProgressAfterCompressCoroutine(fragment))
            OssUploader.uploadDirect(
                arrayOf(fragment.imageFile!!),
                "Image",
                onFinished = UploadResultCallback(fragment, onSuccess, onError)
            )
            return Unit
        } catch (e: Exception) {
            e.printStackTrace()
            // The return is whatever onError returns, or null when no onError was given.
            return if (e.message?.contains("Permission denied")==true||e.message?.contains("EACCES")==true) {//权限不足时的错误信息：Permission denied/EACCES
                onError?.invoke("没有相应的权限，图片上传失败")
            } else {
                onError?.invoke("网络异常，图片上传失败")
            }
        }
    }
}
