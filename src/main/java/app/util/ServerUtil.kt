/*
 * Sends reports to the backend through MainApiClient on the IO dispatcher. buriedPoint sends
 * tracking events and postRequestError sends request errors. Both read the stored token and tenant
 * id from App.preferences at send time. Each prints any exception instead of rethrowing it.
 */
package app.util

import cn.jpush.android.api.JPushInterface
import com.fenlenex.hxxfapp.App
import app.network.client.MainApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ServerUtil {
    //埋点统计
    fun buriedPoint(code: String){
        // Launched in GlobalScope, so the method returns before the report is sent, and the send
        // is not tied to any lifecycle. Preference keys that are missing are passed on as null.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val token = App.preferences.getString("key_user_token",null)
                val registratReportedID = JPushInterface.getRegistrationID(App.context)
                val getTenantId = App.preferences.getString("key_user_tenant_id",null)
                val json = MainApiClient.instance.service.reportBuriedPoint(code,registratReportedID,token, getTenantId)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }
 //上传接口错误
    fun postRequestError(
        code: String = "",
        msg: String? = "",
        requestId: String = "",
        url: String? = null,
        onFinished: ((success: Boolean) -> Unit)? = null
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val token = App.preferences.getString("key_user_token", null)
                val userIdForWeb = App.preferences.getString("key_user_id_web",null)
                val getTenantId = App.preferences.getString("key_user_tenant_id",null)
                // A null msg or url is sent as an empty string, while a missing user id, tenant id
                // or token is sent as null.
                val json = MainApiClient.instance.service.uploadErrorInfo(
                    code,
                    msg ?: "",
                    requestId,
                    url ?: "",
                    userIdForWeb ,
                    getTenantId ,
                    token)
                // onFinished runs on the IO thread, not the main thread. It gets true once
                // uploadErrorInfo returns, and false if reading preferences or the call throws.
                onFinished?.invoke(true)
            } catch (e: Exception) {
                e.printStackTrace()
                onFinished?.invoke(false)
            }
        }
    }
}
