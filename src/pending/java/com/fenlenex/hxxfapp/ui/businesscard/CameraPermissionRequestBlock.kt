package com.fenlenex.hxxfapp.ui.businesscard

import app.attributes.ToastUtils
import com.lib.core.utils.permission.PermissionRequest

/**
 * 相机权限请求处理 lambda 类
 */
class CameraPermissionRequestBlock(private val fragment: EditBusinessCardFragment) : (PermissionRequest.Builder) -> Unit {
    
    override fun invoke(receiver: PermissionRequest.Builder) {
        receiver.onDenied {
            ToastUtils.showToast("权限被禁止，无法使用相机功能", fragment.requireContext())
        }
        
        receiver.onGranted {
            // 权限通过后的处理逻辑
            fragment.launchTakePhoto()
        }
    }
}
