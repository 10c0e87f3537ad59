/*
 * Resolves a picked image to a file, compresses it unless it is a GIF, and sets the loading dialog
 * title to the uploading text. It then uploads the file and reports the parsed result through the
 * optional success or error callback. The working file lives in the fragment's imageFile field,
 * which the upload callback deletes and clears. Exceptions raised while preparing or starting the
 * upload are turned into a permission message or a network message.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.net.Uri
import com.google.gson.Gson
import com.fenlenex.hxxfapp.model.bean.MultiUploadResult
import app.attributes.ToastUtils
import app.util.BitmapUtil
import app.util.UriPathResolver
import app.upload.OssUploader
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 压缩然后上传图片的协程 lambda 类
 */
class CompressThenUploadImgCoroutine(
    private val fragment: EditBusinessCardFragment,
    private val photoPath: Uri,
    private val outputPath: String,
    private val onSuccess: ((MultiUploadResult) -> Unit)?,
    private val onError: ((String) -> Unit)?
) : suspend (CoroutineScope) -> Unit? {
    
    override suspend fun invoke(scope: CoroutineScope): Unit? {
        return try {
            ToastUtils.log("compressThenUploadImg photoPath = ${photoPath.path}", "EditBusCardFrag")
            val realPath = UriPathResolver.getPath(fragment.requireContext(), photoPath)
            ToastUtils.log("compressThenUploadImg realPath = $realPath", "EditBusCardFrag")
            // A file counts as a GIF by its resolved path's extension, ignoring case, so IMAGE.GIF
            // counts. A null path counts as not a GIF and goes through compression.
            val isGIF = realPath != null && realPath.endsWith(".gif", true)
            
            fragment.imageFile = if (isGIF) {
                // The !! holds because isGIF is only true when realPath is non-null.
                File(BitmapUtil.getFilePath(File(realPath!!)))
            } else {
                File(BitmapUtil.compressUriToFile(photoPath, outputPath, fragment.requireContext()))
            }

            // 显示上传进度
            withContext(Dispatchers.Main) {
                fragment.loadingDialog?.setLoadingTitleText("上传中")
            }

            // 上传图片（带错误回调）
            val catchedFiles = arrayOf(fragment.imageFile!!)
            val keyName = "Image"

            OssUploader.uploadDirect(catchedFiles, keyName) { onFinished ->
                ToastUtils.log("compressThenUploadImg onFinished = $onFinished", "EditBusCardFrag")
                
                fragment.imageFile?.let {
                    if (it.exists()) {
                        // 删除临时文件
                        ToastUtils.log("compressThenUploadImg realPath = $realPath", "EditBusCardFrag")
                        ToastUtils.log("compressThenUploadImg absolutePath = ${fragment.imageFile?.absolutePath}", "EditBusCardFrag")
                        
                        // GIF 未经压缩时不删除原文件
                        val finalPath = if (isGIF) {
                            realPath == fragment.imageFile?.absolutePath
                        } else false
                        
                        if (!finalPath) {
                            fragment.imageFile?.delete()
                        }
                    }
                }
                
                // The response string is parsed as JSON. A null result or any code other than 200
                // goes to onError with the generic upload-failure text.
                val uploadResult = Gson().fromJson(onFinished, MultiUploadResult::class.java)
                // Cleared whatever the outcome, so a later run does not see a leftover file.
                fragment.imageFile = null
                
                if (uploadResult != null && uploadResult.code == 200) {
                    onSuccess?.invoke(uploadResult)
                } else {
                    onError?.invoke("上传失败")
                }
            }
            // Returns Unit once the upload has been started. The catch branch instead returns
            // whatever onError returns, or null when onError is absent.
            Unit
        } catch (e: Exception) {
            e.printStackTrace()
            // Errors are told apart by message text. A message containing Permission denied or
            // EACCES gets the permission text; anything else, including a null message, gets the
            // network text.
            if (e.message?.contains("Permission denied") == true || e.message?.contains("EACCES") == true) {
                onError?.invoke("没有相应的权限，图片上传失败")
            } else {
                onError?.invoke("网络异常，图片上传失败")
            }
        }
    }
}
