/*
 * Validates and submits a follow-up record for a clue as a suspend block over a CoroutineScope
 * that it never uses. Empty input posts a saveCheck error and stops; otherwise assignClues runs,
 * and its outcome goes to updateEvents or errorEvents.
 */
package app.client.viewmodel

import app.attributes.Resource
import com.fenlenex.hxxfapp.model.bean.Result
import kotlinx.coroutines.CoroutineScope

class AddClueRecordCoroutine(
    private val clue: String?,
    private val imgs: List<String>?,
    private val viewModel: ClientViewModel,
    private val id: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A record needs either text or at least one image
        if (clue.isNullOrBlank() && imgs.isNullOrEmpty()) {
            // A blank clue with one image passes this check, but clue "" with imgs null stops
            // here.
            viewModel.errorEvents.postValue(Resource("saveCheck" to NullPointerException("跟进内容不能为空")))
            return
        }
        val result = viewModel.clientService.assignClues(id, clue, imgs)
        if (result is Result.Success) {
            viewModel.updateEvents.postValue(Resource(Unit))
        } else {
            result as Result.Error
            val exception = result.exception
            exception.printStackTrace()
            viewModel.errorEvents.postValue(Resource("addClueRecord" to exception))
        }
    }
}
