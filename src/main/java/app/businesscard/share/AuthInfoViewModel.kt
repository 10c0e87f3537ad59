/*
 * Fetches or updates the current user's auth result on an IO coroutine and publishes the outcome
 * through two LiveData streams. Both public methods take a Result from the repository. Success
 * data goes to authResult. An Error becomes a code-and-message pair on errorMessage: an
 * AppException supplies its own code and message, and any other throwable maps to a fixed
 * ConnectionError pair. The repository is created on first use through RepositoryFactory.
 */
package app.businesscard.share

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.attributes.Resource
import app.repository.AuthApi
import app.repository.IAuthRepository
import app.net.error.AppException
import com.fenlenex.hxxfapp.model.bean.AuthResult
import com.fenlenex.hxxfapp.model.bean.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AuthInfoViewModel : ViewModel() {
    /**
     * Built on first access by RepositoryFactory, which returns IAuthRepository.getInstance().
     */
    private val repository: AuthApi by lazy(RepositoryFactory)

    private val authResultData = MutableLiveData<Resource<AuthResult>>()
    val authResult: LiveData<Resource<AuthResult>> = authResultData

    /**
     * Written only through postValue from background coroutines, so observers receive it on the
     * main thread, and rapid posts may merge into the latest one.
     */
    private val errorMessageData = MutableLiveData<Resource<Pair<String, String>>>()

    /**
     * code to message
     */
    val errorMessage: LiveData<Resource<Pair<String, String>>> = errorMessageData

    fun loadCurrentUser() {
        GlobalScope.launch(Dispatchers.IO) {
            // Any result that is not Success is cast to Result.Error, so the else branch assumes
            // these are the only two cases.
            when (val result = repository.getAuthResult()) {
                is Result.Success -> {
                    authResultData.postValue(Resource(result.data))
                }
                else -> {
                    when (val throwable = (result as Result.Error).exception) {
                        is AppException -> {
                            // An AppException keeps its own code; a null message is replaced by a
                            // fixed fallback text.
                            errorMessageData.postValue(
                                Resource(throwable.code to (throwable.message
                                    ?: "未知的服务器错误"))
                            )
                        }
                        else -> {
                            // Every non-AppException failure is reported under the fixed code
                            // ConnectionError.
                            errorMessageData.postValue(Resource("ConnectionError" to "网络连接错误"))
                        }
                    }
                }
            }
        }

    }

    fun updateUserImage(imageUrl: String) {
        GlobalScope.launch(Dispatchers.IO) {
            // The image URL goes as the first argument and an empty string as the second. A
            // successful response replaces authResult, exactly as loadCurrentUser does.
            when (val result = repository.updateUserInfo(imageUrl, "")) {
                is Result.Success -> {
                    authResultData.postValue(Resource(result.data))
                }
                else -> {
                    when (val throwable = (result as Result.Error).exception) {
                        is AppException -> {
                            errorMessageData.postValue(
                                Resource(throwable.code to (throwable.message
                                    ?: "未知的服务器错误"))
                            )
                        }
                        else -> {
                            errorMessageData.postValue(Resource("ConnectionError" to "网络连接错误"))
                        }
                    }
                }
            }
        }

    }

    private object RepositoryFactory : Function0<AuthApi> {
        override fun invoke(): AuthApi = IAuthRepository.getInstance()
    }
}
