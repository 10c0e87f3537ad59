/*
 * Turns user actions on a business card screen into repository calls and publishes each outcome
 * through LiveData for the UI to observe. Each public method starts a coroutine on the main
 * dispatcher, waits for a suspending repository call, and writes the result into the matching
 * MutableLiveData, so observers are updated on the main thread. Failures from every method go to
 * one error channel that holds a code and message pair, while loaded or saved card data goes to
 * one current-info channel. The two save methods differ only in whether local field checks run
 * before the request.
 */
package app.businesscard.share

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.attributes.Resource
import app.attributes.logDebug
import app.net.error.AppException
import app.repository.BusinessCardRepository
import app.repository.CardPreviewApi
import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult
import com.fenlenex.hxxfapp.model.bean.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BusinessCardViewModel : ViewModel() {

    /**
     * Resolved on first use, so the repository instance is not fetched until a method actually
     * makes a request.
     */
    private val repository: CardPreviewApi by lazy {
        BusinessCardRepository.getInstance()
    }

    /**
     * Holds null when the server reports no card; otherwise it holds the card last loaded or
     * returned by a save.
     */
    private val currInfoState = MutableLiveData<Resource<CurrentBusinessCardInfoResult?>>()

    val currInfoLive: LiveData<Resource<CurrentBusinessCardInfoResult?>>
        get() = currInfoState

    //错误代码，错误信息
    private val errorInfoState = MutableLiveData<Resource<Pair<String, String>>>()

    /**
     * Shared by every method. The first element is either a local tag such as CheckError or
     * ConnectionError, or the code carried by an AppException; the second is the text to show.
     */
    val errorInfoLive: LiveData<Resource<Pair<String, String>>>
        get() = errorInfoState

    //更新名片信息
    private val updateSuccessState = MutableLiveData<Resource<Boolean>>()

    val updateSuccessLive: LiveData<Resource<Boolean>>
        get() = updateSuccessState

    /**
     * Receives the preview string returned by the repository on success.
     */
    private val previewMessageState = MutableLiveData<Resource<String>>()

    val previewMessageLive: LiveData<Resource<String>>
        get() = previewMessageState


    /**
     * A blank or whitespace-only id is rejected before any request is made, so no network call
     * happens when there is no card id yet.
     */
    fun createPreview(cardId: String) {
        GlobalScope.launch(Dispatchers.Main) {
            if (cardId.isBlank()) {
                errorInfoState.value = Resource(Pair("CheckError", "尚未创建名片，无法进行预览"))
                return@launch
            }

            val previewMessage = repository.createCardPreview(cardId)

            when (previewMessage) {
                is Result.Success -> {
                    previewMessageState.value = Resource(previewMessage.data)
                }

                is Result.Error -> {
                    // Anything other than an AppException is reported as a connection failure. An
                    // AppException keeps its own code and falls back to a generic server message
                    // when its message is null.
                    val exception = previewMessage.exception

                    //处理未向请求的错误扔适配错误
                    if (exception !is AppException) {
                        errorInfoState.value = Resource(Pair("ConnectionError", "网络连接错误"))
                    } else {
                        errorInfoState.value = Resource(
                            Pair(
                                exception.code,
                                exception.message ?: "未知的服务器错误"
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Loads the current card. The repository's EMPTY marker, compared with equals, is published as
     * null, so observers can tell a missing card apart from a loaded one.
     */
    fun getCurrInfo() {
        logDebug("getCurrInfo()")
        GlobalScope.launch(Dispatchers.Main) {
            //进行网络请求，获取当前名片信息,获取失败时需要告知错误信息
            val result = repository.getCurrentBusinessCardInfo()

            when (result) {
                is Result.Success -> {
                    if (result.data == CurrentBusinessCardInfoResult.EMPTY) {
                        currInfoState.value = Resource(null)

                    } else {
                        currInfoState.value = Resource(result.data)
                    }

                }
                is Result.Error -> {
                    val exception = result.exception

                    //处理未向请求的错误扔适配错误
                    if (exception !is AppException) {
                        errorInfoState.value = Resource(Pair("ConnectionError", "网络连接错误"))
                    } else {
                        errorInfoState.value = Resource(
                            Pair(
                                exception.code,
                                exception.message ?: "未知的服务器错误"
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Validates fields in a fixed order and stops at the first failure. Only one CheckError is
     * published per call, and the save request runs only when all checks pass.
     */
    fun updateInfo(needUpdate: CurrentBusinessCardInfoResult) {

        GlobalScope.launch(Dispatchers.Main) {

            //check img
            if (needUpdate.firmFigureUrl.isBlank()) {
                errorInfoState.value = Resource(Pair("CheckError", "职业照不能为空"))
                return@launch
            }

            if (needUpdate.businessCardName.isBlank()) {
                errorInfoState.value = Resource(Pair("CheckError", "姓名不能为空"))
                return@launch
            }

            if (needUpdate.businessCardPost.isBlank()) {
                errorInfoState.value = Resource(Pair("CheckError", "职位不能为空"))
                return@launch
            }

            if (needUpdate.businessCardPhone.isBlank()) {
                errorInfoState.value = Resource(Pair("CheckError", "手机号不能为空"))
                return@launch
            }

            // Requires exactly eleven digits starting with 1. A ten-digit value fails, and so does
            // any value with spaces or a leading plus sign.
            if (!Regex("^1\\d{10}$").matches(needUpdate.businessCardPhone)) {
                errorInfoState.value = Resource(Pair("CheckError", "请输入正确的手机号码"))
                return@launch
            }

            if (needUpdate.businessCardWx.isBlank()) {
                errorInfoState.value = Resource(Pair("CheckError", "微信号不能为空"))
                return@launch
            }

            if (needUpdate.businessCardEmail.isBlank()) {
                errorInfoState.value = Resource(Pair("CheckError", "邮箱不能为空"))
                return@launch
            }

            if (!Regex("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-.])+\\.([A-Za-z]{2,4})\$").matches(
                    needUpdate.businessCardEmail
                )
            ) {
                errorInfoState.value = Resource(Pair("CheckError", "请输入正确的邮箱地址"))
                return@launch
            }

            if (needUpdate.businessCardAddress.isBlank()) {
                errorInfoState.value = Resource(Pair("CheckError", "地址不能为空"))
                return@launch
            }

            logDebug(needUpdate.toString())

            //try to update info
            val result = repository.saveBusinessCardInfo(needUpdate)

            when (result) {
                is Result.Success -> {
                    // The saved card from the response replaces the current info before the
                    // success flag is set, so an observer reacting to the flag already finds the
                    // new data in currInfoLive.
                    currInfoState.value = Resource(result.data)

                    //通知更新成功
                    updateSuccessState.value = Resource(true)

                }
                is Result.Error -> {
                    val exception = result.exception

                    if (exception is AppException) {
                        errorInfoState.value = Resource(
                            Pair(
                                exception.code,
                                exception.message ?: "未知的服务器错误"
                            )
                        )
                    } else {
                        errorInfoState.value = Resource(Pair("ConnectionError", "网络连接错误"))
                    }
                }
            }

        }
    }

    /**
     * Sends the card straight to the repository without any of the field checks that updateInfo
     * applies. It then handles the result the same way: saved data goes to the current info and
     * the success flag, and errors go to the error channel.
     */
    fun updateInfoNoCard(needUpdate: CurrentBusinessCardInfoResult){
        GlobalScope.launch(Dispatchers.Main) {
            logDebug(needUpdate.toString())

            //try to update info
            val result = repository.saveBusinessCardInfo(needUpdate)

            when (result) {
                is Result.Success -> {
                    currInfoState.value = Resource(result.data)

                    //通知更新成功
                    updateSuccessState.value = Resource(true)

                }
                is Result.Error -> {
                    val exception = result.exception

                    if (exception is AppException) {
                        errorInfoState.value = Resource(
                            Pair(
                                exception.code,
                                exception.message ?: "未知的服务器错误"
                            )
                        )
                    } else {
                        errorInfoState.value = Resource(Pair("ConnectionError", "网络连接错误"))
                    }
                }
            }

        }
    }


}
