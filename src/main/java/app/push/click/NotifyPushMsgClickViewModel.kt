/*
 * Turns a pending push click, taken from PushCache, into a Resource posted on clickResult for the
 * page to observe.
 */
package app.push.click

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.attributes.Resource
import app.push.cache.PushCache
import com.google.gson.JsonObject

/**
 * 应用在前台或后台时点击的推送: 从 [PushCache] 取出交给页面处理
 */
class NotifyPushMsgClickViewModel : ViewModel() {

    private val clickResultData = MutableLiveData<Resource<JsonObject?>>()
    val clickResult: LiveData<Resource<JsonObject?>> = clickResultData

    fun checkNotifyClick() {
        // When there is no pending push data, nothing is posted. postValue lets this run off the
        // main thread; several quick calls may collapse into the last value.
        PushCache.instance.buildPushData()?.let {
            clickResultData.postValue(Resource(it))
        }
    }
}
