/*
 * Callback for the voice-recording upload response: it takes the upload service's JSON and updates
 * the business card with the uploaded voice file. A failure code shows an error on the main
 * thread. On success, the local recording is deleted, and the voice URL and duration are written
 * into the card's extension data and sent through cardInfoViewModel. The duration is read at
 * response time through the shared AtomicReference, so the recorder can set it after this handler
 * is created.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import app.attributes.showErrorToast
import com.google.gson.Gson
import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult
import com.fenlenex.hxxfapp.model.bean.MultiUploadResult
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// Handles the upload response of the recorded audio file
class VoiceUploadResultHandler(
    private val fragment: RecordAudioFragment,
    private val duration: AtomicReference<Int?>
) : (String) -> Unit {
    override fun invoke(it: String) {
        val result: MultiUploadResult = Gson().fromJson(it, MultiUploadResult::class.java)
        // Any code other than 200 is treated as a server failure. The loading dialog and toast are
        // handled on the main dispatcher.
        if (result.code != 200) {
            GlobalScope.launch(Dispatchers.Main) {
                fragment.loadingDialog?.dismiss()
                showErrorToast("服务器异常，录音文件上传失败", fragment.requireContext())
            }
        } else {
            // Deletion errors are only printed, so a leftover file does not block saving the card.
            if (fragment.recordPath.exists()) {
                try {
                    fragment.recordPath.delete()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Without existing card data, a new record is built with id -1 and templateType "1".
            val info = fragment.businessCardViewModel.extraData ?: CurrentBusinessCardInfoResult(
                id = -1L, templateType = "1"
            )
            // Only the first uploaded URL is stored.
            info.businessCardExtDTO.selfVoiceUrl = result.data[0]
            info.businessCardExtDTO.selfVoiceLength = duration.get().toString()
            fragment.cardInfoViewModel.updateInfoNoCard(info)
        }
    }
}
