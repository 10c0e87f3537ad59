/*
 * Loads and changes the outgoing-call display number through ClueApi, running each request on the
 * IO dispatcher and reporting back through two LiveData streams. Successful loads and saves both
 * post the returned OutgoingCallResult to outgoingCallResult. Validation and request failures
 * share saveCheck, tagged with a key that names the step.
 */
package app.client.viewmodel

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.attributes.Resource
import app.repository.ClueApi
import com.fenlenex.hxxfapp.model.bean.OutgoingCallResult
import com.fenlenex.hxxfapp.model.bean.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class OutgoingSettingViewModel : ViewModel() {

    /**
     * lazy runs OutgoingRepositoryFactory once, on the first request that reads the repository.
     */
    private val repository: ClueApi by lazy(OutgoingRepositoryFactory)
    /**
     * The pair's key is "saveCheck" for input errors or the method name for failed requests, and
     * the exception carries the message.
     */
    private val mutableSaveCheck = MutableLiveData<Resource<Pair<String, Exception>>>()
    val saveCheck: LiveData<Resource<Pair<String, Exception>>>
        get() = mutableSaveCheck

    private val mutableOutgoingCallResult = MutableLiveData<Resource<OutgoingCallResult>>()
    val outgoingCallResult: LiveData<Resource<OutgoingCallResult>>
        get() = mutableOutgoingCallResult

    /**
     * 获取外呼配置
     */
    fun getOutgoingCallPhone() {
        GlobalScope.launch(Dispatchers.IO) {
            val result = repository.getOutgoingCall()
            if (result is Result.Success) {
                mutableOutgoingCallResult.postValue(Resource(result.data))
            } else {
                // Any result that is not Success is treated as Result.Error here.
                result as Result.Error
                val exception = result.exception
                exception.printStackTrace()
                mutableSaveCheck.postValue(Resource("getOutgoingCallPhone" to exception))
            }
        }
    }

    /**
     * 设置外显号
     */
    fun setOutgoingCallPhone(phone: String) {
        GlobalScope.launch(Dispatchers.IO) {
            // isDigitsOnly returns true for an empty string, so the separate empty check is what
            // rejects "". A value such as "138 0000" fails on the space, while digits of any
            // length pass.
            if (phone.isEmpty() || !TextUtils.isDigitsOnly(phone)) {
                mutableSaveCheck.postValue(Resource("saveCheck" to NullPointerException("请输入正确的手机号码")))
                return@launch
            }
            val result = repository.setOutgoingCallPhone(phone)
            if (result is Result.Success) {
                mutableOutgoingCallResult.postValue(Resource(result.data))
            } else {
                result as Result.Error
                val exception = result.exception
                exception.printStackTrace()
                mutableSaveCheck.postValue(Resource("setOutgoingCallPhone" to exception))
            }
        }
    }
}
