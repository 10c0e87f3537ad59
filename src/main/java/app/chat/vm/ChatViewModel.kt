/*
 * Loads pages of chat messages and sends text messages through a lazily obtained ChatApi, then
 * publishes each outcome to LiveData for the UI to observe. Each public method launches a
 * GlobalScope coroutine on the IO dispatcher, awaits one repository call, and posts either a
 * Resource with the data or a Resource with the exception and a message to show. For an
 * AppException the message is the exception's own, or a server-error text when that is null; any
 * other exception gets a network-error text. Only getLastContents throttles calls, through the
 * lastRequestTime field; the other calls may overlap, and their results post in whatever order
 * they finish.
 */
package app.chat.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.attributes.Resource
import app.net.error.AppException
import app.repository.ChatApi
import app.repository.ChatRepository
import com.fenlenex.hxxfapp.model.bean.ChatContentResult
import com.fenlenex.hxxfapp.model.bean.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ChatViewModel : ViewModel() {

    /**
     * The repository instance is fetched on the first request that needs it, not when the
     * ViewModel is built.
     */
    private val service: ChatApi by lazy { ChatRepository.getInstance() }

    /**
     * Both branches of getLastContents post here, a full refresh and a newer page alike, so
     * observers cannot tell which branch produced a given list.
     */
    private val lastContentsResult = MutableLiveData<Resource<List<ChatContentResult>>>()

    val lastContentsData: LiveData<Resource<List<ChatContentResult>>> = lastContentsResult


    private val firstPageResult = MutableLiveData<Resource<List<ChatContentResult>>>()

    val firstPageData: LiveData<Resource<List<ChatContentResult>>> = firstPageResult

    /**
     * Carries the exception together with the text to display, because the UI needs both when the
     * first page fails.
     */
    private val firstPageError = MutableLiveData<Resource<Pair<Exception,String>>>()

    val firstPageErrorData: LiveData<Resource<Pair<Exception, String>>> = firstPageError


    private val previousPageResult = MutableLiveData<Resource<List<ChatContentResult>>>()

    val previousPageData: LiveData<Resource<List<ChatContentResult>>> = previousPageResult

    private val sendResult = MutableLiveData<Resource<Pair<String,ChatContentResult>>>()

    val sendData: LiveData<Resource<Pair<String,ChatContentResult>>> = sendResult


    /**
     * 上一页失败监听(isLast:是否是查询更多导致的)
     */
    private val previousPageErrorFlag = MutableLiveData<Resource<Triple<Exception?, String?,Boolean>>>()

    /**
     * The Boolean is true when the failure came from getLastContents and false when it came from
     * getPreviousIMContents, since both failures share this one stream.
     */
    val previousPageErrorFlagData: LiveData<Resource<Triple<Exception?, String?, Boolean>>> = previousPageErrorFlag

    /**
     * The first element is the caller's tag, so a failure can be matched to the message the UI is
     * waiting on.
     */
    private val sendErrorResult = MutableLiveData<Resource<Triple<String, Exception?, String?>>>()

    val sendErrorData: LiveData<Resource<Triple<String, Exception?, String?>>> = sendErrorResult


    override fun onCleared() {
        super.onCleared()
    }

    /**
     * 获取最新的一页
     */
    fun getFirstPage(relationId: String?, cusMemberId: String?, size: Int = 10) {
        // postValue is used rather than setValue because this coroutine runs on an IO thread.
        GlobalScope.launch(Dispatchers.IO) {
            when (val result = service.getChatHistoryPage(relationId, cusMemberId, size)) {
                is Result.Success -> {
                    firstPageResult.postValue(Resource(result.data))
                }
                is Result.Error -> {
                    result.exception.printStackTrace()
                    if (result.exception is AppException) {
                        firstPageError.postValue(Resource(result.exception to (result.exception.message ?: "服务器异常")))
                    } else {
                        firstPageError.postValue(Resource(result.exception to "网络连接异常"))
                    }
                }
            }
        }
    }


    /**
     * Holds the time in milliseconds of the last accepted getLastContents call; because it starts
     * at zero, the first call always passes the throttle.
     */
    var lastRequestTime = 0L

    /**
     * 获取较新消息(lastId传入为空时,代表重新拉取第一页)
     */
    fun getLastContents(
        lastId: String?,
        relationId: String?,
        cusMemberId: String?,
        size: Int
    ) {
        //两次操作太快时,取消本次操作
        val currentTime = System.currentTimeMillis()
        // For example, a call accepted at 5000 ms blocks a call at 5800 ms (a gap of 800 ms) but
        // accepts one at 6000 ms; a dropped call posts nothing and leaves this timestamp
        // unchanged.
        if ((currentTime - lastRequestTime) < 1000L) return
        lastRequestTime = currentTime

        GlobalScope.launch(Dispatchers.IO) {
            //拉取最新一页
            if (lastId == null) {
                // With no lastId there is no anchor message, so the latest page is fetched again,
                // and a failure is flagged true.
                when (val result = service.searchChatHistory(
                    relationId,
                    cusMemberId,
                    size
                )) {
                    is Result.Success -> {
                        lastContentsResult.postValue(Resource(result.data))
                    }
                    is Result.Error -> {
                        result.exception.printStackTrace()
                        if (result.exception is AppException) {
                            previousPageErrorFlag.postValue(Resource(Triple(result.exception,result.exception.message ?: "服务器异常" ,true)))
                        } else {
                            previousPageErrorFlag.postValue(Resource(Triple(result.exception,"网络连接异常",true)))
                        }
                    }
                }
            } else {
                //拉取较新一页
                when (val result = service.searchChatContents(
                    lastId,
                    relationId,
                    cusMemberId,
                    size
                )) {
                    is Result.Success -> {
                        // A newer page after lastId goes to the same stream as a full refresh, so
                        // observers must merge rather than replace.
                        lastContentsResult.postValue(Resource(result.data))
                    }
                    is Result.Error -> {
                        result.exception.printStackTrace()
                        if (result.exception is AppException) {
                            previousPageErrorFlag.postValue(Resource(Triple(result.exception,result.exception.message ?: "服务器异常",true)))
                        } else {
                            previousPageErrorFlag.postValue(Resource(Triple(result.exception,"网络连接异常",true)))
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取历史消息
     */
    fun getPreviousIMContents(preId: String, relationId: String?, cusMemberId: String?, size: Int = 10) {
        GlobalScope.launch(Dispatchers.IO) {
            // preId anchors the fetch of older messages; success goes to previousPageData and
            // failure is flagged false.
            when (val result = service.getChatHistoryByTime(preId, relationId, cusMemberId, size)) {
                is Result.Success -> {
                    previousPageResult.postValue(Resource(result.data))
                }
                is Result.Error -> {
                    result.exception.printStackTrace()
                    if (result.exception is AppException) {
                        previousPageErrorFlag.postValue(Resource(Triple(result.exception,result.exception.message ?: "服务器异常",false)))
                    } else {
                        previousPageErrorFlag.postValue(Resource(Triple(result.exception,"网络连接异常",false)))
                    }
                }
            }
        }
    }

    /**
     * The tag is never sent to the server; it is echoed back in the success pair and in the error
     * triple so the caller can correlate the result, and the message type is always "text".
     */
    fun sendIMText(content: String, msgRelationId: String?, receiveObjectId: String?,tag:String) {
        GlobalScope.launch(Dispatchers.IO) {
            when (val result = service.getChatContent(content, msgRelationId, receiveObjectId, "text")) {
                is Result.Success -> {
                    sendResult.postValue(Resource(tag to result.data))
                }
                is Result.Error -> {
                    result.exception.printStackTrace()
                    if (result.exception is AppException) {
                        sendErrorResult.postValue(Resource(Triple(tag,result.exception,result.exception.message ?: "服务器异常")))
                    } else {
                        sendErrorResult.postValue(Resource(Triple(tag,result.exception,"网络连接异常")))
                    }
                }
            }
        }
    }
}
