/*
 * Parses a multi-image upload reply for the edit fragment. A code other than 200 dismisses the
 * loading dialog and shows an error toast. Otherwise the edited fields, template code and returned
 * URLs are merged into a card object that goes to businessCardViewModel.updateInfo, and the user
 * image may then be updated too.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import com.fenlenex.hxxfapp.R
import app.attributes.showErrorToast
import com.google.gson.Gson
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult
import com.fenlenex.hxxfapp.model.bean.MultiUploadResult
import com.fenlenex.hxxfapp.wedgit.DeselectableRadioButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UploadResultHandler(
        private val fragment: BusinessCardEditFragment,
) : (String) -> Unit {
    override fun invoke(responseString: String) {
        val response = Gson().fromJson(responseString, MultiUploadResult::class.java)
        if (response.code != 200) {
            // Only this failure path switches to Dispatchers.Main; the success branch runs on
            // whichever thread calls invoke.
            GlobalScope.launch(Dispatchers.Main) {
                fragment.loadingDialog?.dismiss()
                showErrorToast("服务器异常，名片上传失败", App.context)
            }
        } else {
            // Maps styleName to a template code, e.g. "simple" gives "4"; any unlisted name falls
            // back to "1".
            val styleType = when (fragment.styleName) {
                "business" -> "1"
                "majestic" -> "2"
                "blackgolden" -> "3"
                "simple" -> "4"
                "minimalist" -> "5"
                else -> "1"
            }
            // Reuses the card held in extraData, or builds a new one with id -1 when there is
            // none.
            val oldCardInfo =
                    fragment.argsViewModel.extraData ?: CurrentBusinessCardInfoResult(
                          id = -1,
                          templateType = styleType,
                  )
            oldCardInfo.businessCardName = fragment.cardEditData.name
            oldCardInfo.businessCardAddress = fragment.cardEditData.address
            oldCardInfo.businessCardEmail = fragment.cardEditData.email
            oldCardInfo.businessCardPhone = fragment.cardEditData.phone
            oldCardInfo.businessCardPost = fragment.cardEditData.position
            oldCardInfo.businessCardWx = fragment.cardEditData.wx
            // data[0] is read unconditionally, so a successful reply needs at least one URL; a
            // second URL fills firmFigureUrl.
            oldCardInfo.figureUrl = response.data[0]
            if (response.data.size > 1) {
                oldCardInfo.firmFigureUrl = response.data[1]
            }
            oldCardInfo.templateType = styleType
            fragment.businessCardViewModel.updateInfo(oldCardInfo)
            val useCardAsAppHeadImage =
                    (fragment.findCachedView(R.id.acrbtnAsHeader) as DeselectableRadioButton)
                            .isChecked
            // If checked, the second URL becomes the user image; with only one URL, the header
            // from cardEditData is used.
            if (useCardAsAppHeadImage) {
                if (response.data.size > 1) {
                    fragment.cardInfoViewModel.updateUserImage(response.data[1])
                } else {
                    fragment.cardInfoViewModel.updateUserImage(
                            fragment.cardEditData.header.toString()
                    )
                }
            }
        }
    }
}
