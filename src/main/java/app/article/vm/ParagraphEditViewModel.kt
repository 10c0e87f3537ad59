/*
 * Keeps the paragraph being edited and fetches copied HTML from the repository, publishing both
 * through LiveData. The edit methods store a Triple of add flag, position and content from
 * background coroutines. getEditingParagraph later posts whatever Triple is stored at that moment.
 * getCopyResult polls the repository on the IO dispatcher up to five times and posts a
 * CopyHtmlResult when a state is settled.
 */
package app.article.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.attributes.Resource
import app.repository.CopyHtmlApi
import app.repository.HtmlCacheRepository
import com.fenlenex.hxxfapp.model.bean.CopyHtmlResult
import com.fenlenex.hxxfapp.model.bean.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 段落编辑视图模型
 * */
class ParagraphEditViewModel : ViewModel() {

    /**
     * Holds isAdd, position and content in that order; null means no paragraph is being edited.
     */
    private var editingParagraph: Triple<Boolean, Int, String>? = null
    private var contentOnly = false

    private val repository: CopyHtmlApi = HtmlCacheRepository.getInstance()

    private val editingStateMutable = MutableLiveData<Resource<Triple<Boolean, Int, String>?>>()
    val editingState: LiveData<Resource<Triple<Boolean, Int, String>?>> get() = editingStateMutable

    private val copyResultMutable = MutableLiveData<Resource<CopyHtmlResult>>()
    val copyResultData: LiveData<Resource<CopyHtmlResult>> get() = copyResultMutable

    fun cancelEditingParagraph() {
        GlobalScope.launch {
            editingParagraph = null
        }
    }

    /**
     * Unlike initEditingParagraph, this leaves contentOnly unchanged.
     */
    fun changeEditingParagraph(isAdd: Boolean, position: Int, content: String) {
        GlobalScope.launch {
            editingParagraph = Triple(isAdd, position, content)
        }
    }

    fun getCopyResult() {
        GlobalScope.launch(Dispatchers.IO) {
            // Each attempt reads parseState: 0 waits 50 ms and retries, and other values outside 0
            // to 2 retry at once.
            for (i in 0 until 5) {
                val result = repository.getCopyHtml()
                if (result is Result.Success) {
                    val data = result.data
                    when (data.parseState) {
                        0 -> {
                            // On the fifth attempt still at state 0, the current text and HTML are
                            // posted with state 1.
                            if (i == 4) {
                                copyResultMutable.postValue(Resource(CopyHtmlResult(data.plainText, data.rawHtml, 1)))
                                return@launch
                            }
                            delay(50)
                        }

                        1 -> {
                            copyResultMutable.postValue(Resource(CopyHtmlResult(data.plainText, data.rawHtml, 1)))
                            return@launch
                        }

                        2 -> {
                            // State 2 posts the repository's result object unchanged.
                            copyResultMutable.postValue(Resource(data))
                            return@launch
                        }
                    }
                } else {
                    // A failed fetch posts empty text and HTML with state 1 and stops polling.
                    val e = (result as Result.Error).exception
                    e.printStackTrace()
                    copyResultMutable.postValue(Resource(CopyHtmlResult("", "", 1)))
                    return@launch
                }
            }
        }
    }

    fun getEditingParagraph() {
        if (editingParagraph != null) {
            GlobalScope.launch {
                // The field is read again inside the coroutine, so nothing is posted if it was
                // cleared meanwhile.
                val paragraph = editingParagraph ?: return@launch
                editingStateMutable.postValue(Resource(paragraph))
            }
        }
    }

    fun initEditingParagraph(isAdd: Boolean, position: Int, content: String, isContentOnly: Boolean = false) {
        GlobalScope.launch {
            editingParagraph = Triple(isAdd, position, content)
            contentOnly = isContentOnly
        }
    }
}
