/*
 * Handles a picked image returned in an Intent: swaps any open loading dialog for a compressing
 * one, hands the image Uri to the fragment's uploadPhotoUri, and reacts to the outcome on the main
 * thread. Success stores the first uploaded URL as the firm figure and shows it in both preview
 * images; failure closes the dialog and shows the error text as a toast.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.content.Intent
import com.fenlenex.hxxfapp.R
import app.attributes.showToast
import app.util.AppStorage
import com.bumptech.glide.Glide
import com.shehuan.niv.NiceImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ActivityResultCoroutine(
    val fragment: EditBusinessCardFragment,
    val data: Intent?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        fragment.loadingDialog?.dismiss()
        fragment.showLoading("压缩中")
        // Both the Intent and its data Uri must be non-null, otherwise this throws before any
        // upload starts.
        fragment.uploadPhotoUri(data!!.data!!,
            AppStorage.getUploadDir(fragment.requireContext()),
            { uploadResult ->
                GlobalScope.launch(Dispatchers.Main) {
                    fragment.saveParams.firmFigureUrl = uploadResult.data[0]
                    //在主线程把上传后的图片显示到两处预览
                    GlobalScope.launch(Dispatchers.Main) {
                        fragment.loadingDialog?.dismiss()
                        // Skips the previews when the fragment's view is gone, since requireView
                        // would throw then.
                        if (fragment.view == null) return@launch
                        Glide.with(fragment).load(uploadResult.data[0])
                            .into(fragment.requireView().findViewById<NiceImageView>(R.id.iv_figure_model_b))
                        Glide.with(fragment).load(uploadResult.data[0])
                            .into(fragment.requireView().findViewById<NiceImageView>(R.id.iv_figure_model_b2))
                    }
                }
            }, {
                GlobalScope.launch(Dispatchers.Main) {
                    fragment.loadingDialog?.dismiss()
                    if (fragment.view == null) return@launch
                    it.showToast(fragment.requireContext())
                }
            })
    }
}
