/*
 * Handles an upload's raw response string. It deletes the fragment's working image file, parses
 * the response into MultiUploadResult, then calls onSuccess for code 200 or onError with a failure
 * message otherwise.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import com.google.gson.Gson
import com.fenlenex.hxxfapp.model.bean.MultiUploadResult
import app.attributes.ToastUtils

/**
 * 上传结果回调处理 class
 */
class UploadResultCallback(
    private val fragment: EditBusinessCardFragment,
    private val onSuccess: ((MultiUploadResult) -> Unit)?,
    private val onError: ((String) -> Unit)?
) : (String) -> Unit {
    
    override fun invoke(onFinished: String) {
        ToastUtils.log("compressThenUploadImg onFinished = $onFinished", "EditBusCardFrag")
        
        // Unlike the GIF-aware handler in the compress coroutine, this deletes any existing
        // working file, including one that is the user's original.
        fragment.imageFile?.let {
            if (it.exists()) {
                // 删除临时文件
                fragment.imageFile?.delete()
            }
        }
        
        // A null parse is treated like a non-200 code.
        val uploadResult = Gson().fromJson(onFinished, MultiUploadResult::class.java)
        fragment.imageFile = null
        
        if (uploadResult != null && uploadResult.code == 200) {
            onSuccess?.invoke(uploadResult)
        } else {
            onError?.invoke("上传失败")
        }
    }
}
