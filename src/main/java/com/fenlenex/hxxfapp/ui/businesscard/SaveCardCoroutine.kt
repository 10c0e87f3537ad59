/*
 * Renders the business card view to a bitmap and uploads it, but only when a firm figure URL is
 * present; otherwise nothing happens. On success the uploaded URL becomes figureUrl and the view
 * model is asked to sync saveParams; on failure the loading dialog closes and the error is
 * toasted. The bitmap is recycled in both callbacks, once the upload no longer needs it.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import androidx.cardview.widget.CardView
import androidx.core.view.drawToBitmap
import com.fenlenex.hxxfapp.R
import app.attributes.showToast
import app.util.AppStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SaveCardCoroutine(
    val fragment: EditBusinessCardFragment
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (fragment.saveParams.firmFigureUrl.isNotBlank()) {
            // drawToBitmap needs the card to be laid out, or it throws.
            val bitmap = fragment.requireView().findViewById<CardView>(R.id.cv_business_card).drawToBitmap()
            fragment.uploadBitmap(
                bitmap,
                AppStorage.imagePath(
                    fragment.requireContext()
                ),
                {
                    GlobalScope.launch(Dispatchers.Main) {
                        //上传完成后保存名片图片地址并同步名片
                        bitmap.recycle()
                        fragment.saveParams.figureUrl = it.data[0]
                        fragment.loadingDialog?.setLoadingTitleText("同步中")
                        fragment.viewModel.updateInfo(fragment.saveParams)
                    }
                },
                {
                    GlobalScope.launch(Dispatchers.Main) {
                        bitmap.recycle()
                        fragment.loadingDialog?.dismiss()
                        it.showToast(fragment.requireContext())
                    }
                }
            )
        }
    }
}
