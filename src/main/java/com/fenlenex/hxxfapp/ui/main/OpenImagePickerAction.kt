/*
 * Opens the system picker for any image type with ACTION_PICK, so the chosen image comes back to
 * MainActivity under REQUEST_ALBUM.
 */
package com.fenlenex.hxxfapp.ui.main

import android.content.Intent

/**
 * 打开图片选择器
 */
class OpenImagePickerAction(private val    mainActivity: MainActivity) : () -> Unit {
    override fun invoke() {
        openImagePicker()
    }

    fun openImagePicker() {
        val intent = Intent()
        intent.action = Intent.ACTION_PICK
        intent.type = "image/*"

        mainActivity.startActivityForResult(intent, MainActivity.REQUEST_ALBUM)
    }
}
