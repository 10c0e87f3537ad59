/*
 * Receives the result WeChat sends back after a share and reports it to the user. onCreate builds
 * an API handle from the app id stored in preferences and passes the launching intent to
 * handleIntent, which calls back onReq or onResp. Incoming requests are ignored. onResp turns the
 * error code into a message, shows it only for timeline shares, and then always closes the
 * activity with a custom transition.
 */
package com.fenlenex.hxxfapp.wxapi

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.attributes.showErrorToast
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.R
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_AUTH_DENIED
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_BAN
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_COMM
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_OK
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_SENT_FAILED
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_UNSUPPORT
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_USER_CANCEL
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity:AppCompatActivity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val weChatAppId = App.preferences.getString("wx_app_id","") ?: ""
        val wxAPI: IWXAPI = WXAPIFactory.createWXAPI(this,weChatAppId,false)
        wxAPI.registerApp(weChatAppId)
        // This activity is the event handler, so the result arrives in onResp or onReq below.
        wxAPI.handleIntent(intent,this)
    }

    override fun onReq(p0: BaseReq?) {

    }

    override fun onResp(p0: BaseResp?) {
        // A null response gives a null code, which matches no branch and falls through to the
        // unknown-error message.
        val msg = when(p0?.errCode){
            ERR_OK -> "分享完成"
            ERR_AUTH_DENIED -> "认证失败，分享取消"
            ERR_USER_CANCEL -> "已取消分享"
            ERR_SENT_FAILED -> "发送失败，分享取消"
            ERR_UNSUPPORT -> "操作不支持，分享取消"
            ERR_BAN ->"操作被屏蔽，分享取消"
            ERR_COMM ->"分享失败"
            else ->"未知异常，分享失败"
        }
        // The message is built for every response but shown only when the transaction id starts
        // with the timeline prefix; other responses close without feedback.
        if (p0?.transaction?.startsWith("shareWXSceneTimeline_") == true){
            msg.showErrorToast(this)
        }
        finish()
        // This comes right after finish so the close uses the app's own enter and exit animations.
        overridePendingTransition(R.anim.change_in,R.anim.change_out)
    }
}
