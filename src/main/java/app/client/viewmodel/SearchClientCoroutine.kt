/*
 * Runs a client search by keyword against the view model's clientService, as a suspend block over
 * a CoroutineScope that it never uses. Results go to searchEvents, and failures go to errorEvents
 * under "searchClient".
 */
package app.client.viewmodel

import app.attributes.Resource
import com.fenlenex.hxxfapp.model.bean.Result
import kotlinx.coroutines.CoroutineScope

class SearchClientCoroutine(
    private val keywords: String,
    private val viewModel: ClientViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Whitespace-only input such as "  " counts as blank, so it posts a saveCheck error
        // without calling the service.
        if (keywords.isBlank()) {
            viewModel.errorEvents.postValue(Resource("saveCheck" to NullPointerException("搜索的关键词不能为空")))
            return
        }
        val result = viewModel.clientService.searchClients(keywords)
        if (result is Result.Success) {
            viewModel.searchEvents.postValue(Resource(result.data))
        } else {
            result as Result.Error
            val exception = result.exception
            exception.printStackTrace()
            viewModel.errorEvents.postValue(Resource("searchClient" to exception))
        }
    }
}
