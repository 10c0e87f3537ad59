package app.businesscard.share

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.model.bean.Result
import app.attributes.Resource
import app.net.error.AppException
import app.repository.ShareApi
import app.repository.ShareRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ShareViewModel : ViewModel() {
    private val service: ShareApi by lazy { ShareRepository.getInstance() }

    private val chatShareIdResult = MutableLiveData<Resource<String>>()
    val chatShareIdLiveData: LiveData<Resource<String>>
        get() = chatShareIdResult

    private val groupShareResult = MutableLiveData<Resource<Pair<String, String>>>()
    val groupShareLiveData: LiveData<Resource<Pair<String, String>>>
        get() = groupShareResult

    private val errorResult = MutableLiveData<Resource<Pair<String, String>>>()
    val errorLiveData: LiveData<Resource<Pair<String, String>>>
        get() = errorResult

    fun createCardChatShare(appId: String, cardId: String) {
        GlobalScope.launch(Dispatchers.IO) {
            val token = App.preferences.getString("key_user_token", "").orEmpty()
            val tenantId = App.preferences.getString("key_user_tenant_id", "").orEmpty()
            val result = service.addShare(
                id = token,
                targetId = tenantId,
                title = appId,
                content = cardId,
                link = "",
                summary = "1",
                thumbUrl = "1",
                imgInfo = "3"
            )

            if (result is Result.Success) {
                chatShareIdResult.postValue(Resource(result.data.id))
            } else {
                val error = (result as Result.Error).exception
                if (error is AppException) {
                    errorResult.postValue(
                        Resource(
                            error.code to (error.message ?: "未知的服务器错误")
                        )
                    )
                } else {
                    errorResult.postValue(
                        Resource("ConnectionError" to "网络连接错误")
                    )
                }
            }
        }
    }

    fun createCardGroupShare(appId: String, cardId: String) {
        GlobalScope.launch(Dispatchers.IO) {
            val token = App.preferences.getString("key_user_token", "").orEmpty()
            val tenantId = App.preferences.getString("key_user_tenant_id", "").orEmpty()
            val result = service.addShare(
                id = token,
                targetId = tenantId,
                title = appId,
                content = cardId,
                link = "",
                summary = "1",
                thumbUrl = "2",
                imgInfo = "3"
            )

            if (result is Result.Success) {
                groupShareResult.postValue(Resource(result.data.id to result.data.xcxImgUrl))
            } else {
                val error = (result as Result.Error).exception
                if (error is AppException) {
                    errorResult.postValue(
                        Resource(
                            error.code to (error.message ?: "未知的服务器错误")
                        )
                    )
                } else {
                    errorResult.postValue(
                        Resource("ConnectionError" to "网络连接错误")
                    )
                }
            }
        }
    }

    fun createWebArticleChatShare(
        token: String,
        tenantId: String,
        appId: String,
        articleId: String,
        isCommonArticle: Boolean = false,
        addCard: Boolean = false
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            val result = service.addShare(
                id = token,
                targetId = tenantId,
                title = appId,
                content = articleId,
                link = "",
                summary = "1",
                thumbUrl = "1",
                imgInfo = if (isCommonArticle) "4" else "1",
                targetType = if (addCard) 1 else 0

            )

            if (result is Result.Success) {
                chatShareIdResult.postValue(Resource(result.data.id))
            } else {
                val error = (result as Result.Error).exception
                if (error is AppException) {
                    errorResult.postValue(
                        Resource(
                            error.code to (error.message ?: "未知的服务器错误")
                        )
                    )
                } else {
                    errorResult.postValue(
                        Resource("ConnectionError" to "网络连接错误")
                    )
                }
            }
        }
    }

    fun createWebArticleGroupShare(
        token: String,
        tenantId: String,
        appId: String,
        articleId: String,
        isCommonArticle: Boolean = false,
        addCard: Boolean = false
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            val result =  service.addShare(
                id = token,
                targetId = tenantId,
                title = appId,
                content = articleId,
                link = "",
                summary = "1",
                thumbUrl = "2",
                imgInfo = if (isCommonArticle) "4" else "1",
                targetType = if (addCard) 1 else 0
            )

            if (result is Result.Success) {
               chatShareIdResult.postValue(Resource(result.data.id))
            } else {
                val error = (result as Result.Error).exception
                if (error is AppException) {
                    errorResult.postValue(
                        Resource(
                            error.code to (error.message ?: "未知的服务器错误")
                        )
                    )
                } else {
                    errorResult.postValue(
                        Resource("ConnectionError" to "网络连接错误")
                    )
                }
            }
        }
    }
}
