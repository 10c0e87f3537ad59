/*
 * Handles the outcome of a photo-library permission request for the business-card edit screen. A
 * denial shows a toast, and completion opens the image picker.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import app.attributes.ToastUtils
import app.permission.request.PermissionTrigger

/**
 * 相册权限请求处理 lambda 类
 */
class AlbumPermissionRequestBlock(private val fragment: EditBusinessCardFragment) : (PermissionTrigger.ListenerBuilder) -> Unit {
    
    override fun invoke(receiver: PermissionTrigger.ListenerBuilder) {
        // Uses requireContext, so the fragment must still be attached when the denial arrives.
        receiver.onDenied {
            ToastUtils.showToast("权限被禁止，无法开启相册功能", fragment.requireContext())
        }
        
        receiver.onFinished {
            // 权限通过后的处理逻辑
            fragment.pickImage()
        }
    }
}
