/*
 * Loads article notification messages and marks a single message as read, publishing each outcome
 * through LiveData. Both calls run on the main dispatcher and set values directly. Failures from
 * either call go to one shared errorResult stream, tagged with the name of the method that failed.
 */
package app.article.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.attributes.Resource
import app.repository.ArticleApi
import app.repository.ArticleRepository
import com.fenlenex.hxxfapp.model.bean.ArticleNotifyMsgResult
import com.fenlenex.hxxfapp.model.bean.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.GlobalScope

object ArticleMessageModelSupplier : () -> ArticleApi {
    override fun invoke(): ArticleApi = ArticleRepository.getInstance()
}

class ArticleMessageModel : ViewModel() {

    /**
     * Resolved on first access through ArticleMessageModelSupplier.
     */
    private val model: ArticleApi by lazy(ArticleMessageModelSupplier)

    /**
     * Shared error channel. The first element is the method name, getArticleMessageList or
     * readArticleMessage, and the second is the exception.
     */
    private val errorResult = MutableLiveData<Resource<Pair<String, Exception>>>()
    fun getErrorResult(): LiveData<Resource<Pair<String, Exception>>> {
        return errorResult
    }


    private val messageList = MutableLiveData<Resource<List<ArticleNotifyMsgResult>>>()
    fun getMessageList(): LiveData<Resource<List<ArticleNotifyMsgResult>>> {
        return messageList
    }

    /**
     * All three paging arguments are optional and passed to listNotifyMessages unchanged, nulls
     * included.
     */
    fun getArticleMessageList(beginId: String? = null, lastId: String? = null, size: String? = null) {
        GlobalScope.launch(Dispatchers.Main) {
            model.listNotifyMessages(beginId, lastId, size).let {
                if (it is Result.Success) {
                    messageList.value = Resource(it.data)
                } else {
                    (it as Result.Error).exception.also {
                        it.printStackTrace()
                    }.also {
                        errorResult.value = Resource("getArticleMessageList" to it)
                    }
                }
            }
        }
    }


    private val readStatusResult = MutableLiveData<Resource<Unit>>()
    fun getReadStatusResult(): LiveData<Resource<Unit>> {
        return readStatusResult
    }

    fun readArticleMessage(id: String) {
        GlobalScope.launch(Dispatchers.Main) {
            model.markMessageRead(id).let {
                if (it is Result.Success) {
                    // Success carries no payload; observers only learn that the mark-read call
                    // completed.
                    readStatusResult.value = Resource(Unit)
                } else {
                    (it as Result.Error).exception.also {
                        it.printStackTrace()
                    }.also {
                        errorResult.value = Resource("readArticleMessage" to it)
                    }
                }
            }
        }
    }


}
