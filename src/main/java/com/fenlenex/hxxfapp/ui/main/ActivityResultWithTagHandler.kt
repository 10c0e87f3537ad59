/*
 * Routes an activity result by error code, as the other result handlers do. On code 200 it sends
 * the tag and extra extras, along with a saved flag, to the web page. Any other unlisted code
 * reports only the code through JavaScript run in the web view.
 */
package com.fenlenex.hxxfapp.ui.main

import android.app.Activity
import android.content.Intent
import app.ui.version.WebInterfaceBridge
import kotlinx.coroutines.CoroutineScope

/**
 * 处理活动结果, 成功时把 tag 和 extra 通知h5
 */
class ActivityResultWithTagHandler(
    private val resultCode: Int,
    private val    data: Intent?,
    private val    mainActivity: MainActivity,
    ) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var errorCode = 200

        if(resultCode!=Activity.RESULT_OK){
            errorCode =data?.getStringExtra("errorCode")?.toInt() ?: 200
        }
        when(errorCode){
            -2000 ->{
                val tenantId = data?.getStringExtra(
                    "tenantId").orEmpty()

                val tenantCode = data?.getStringExtra("code").orEmpty()
                // 直接在 Activity 中处理结果
                mainActivity.onTenantConfirmed( tenantId, tenantCode)

            }
            -2002->{
                val json = data?.getStringExtra("json").orEmpty()
                mainActivity.onJobArticleClick(json)
            }
            -2001->{
                val json = data?.getStringExtra("json").orEmpty()
                mainActivity.onScanResult( json)
            }
            else ->{
                val jsFunc =  when (errorCode) {
                    200 -> {
                        val tag = data?.getStringExtra("tag").orEmpty()
                        // A missing extra becomes the text null, not an empty string, before it is
                        // put into the JavaScript call.
                        val extra = data?.getStringExtra("extra") ?: "null"
                        // Code 200 can also come from a failed result with no errorCode extra. For
                        // example, RESULT_CANCELED with no extras gives an empty tag, isSaved
                        // false and extra null.
                        val isSaved = resultCode == Activity.RESULT_OK
                        WebInterfaceBridge.clientSavedUrl(tag, isSaved, extra)
                    }
                    else ->  WebInterfaceBridge.editBusinessCardResultUrl(errorCode)
                }
                mainActivity.webViewHolder.evaluateJavascript(jsFunc, null)

            }
        }

    }

}
