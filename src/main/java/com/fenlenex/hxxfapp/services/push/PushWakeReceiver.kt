/*
 * Logs the reason code of each wake-up callback under TAG and then defers to the superclass; both
 * onWake overloads, with and without a Context, act alike.
 */
package com.fenlenex.hxxfapp.services.push

import android.content.Context
import app.attributes.logVerbose
import cn.jpush.android.service.WakedResultReceiver

/**
 * @describe 推送消息唤醒服务 - 配合AndroidManifest.xml 设置 receiver
 */
class PushWakeReceiver : WakedResultReceiver() {
    companion object {
        const val TAG: String = "PushWakeRec"
    }

    override fun onWake(reason: Int) {
        logVerbose("onWake $reason", TAG)
        super.onWake(reason)
    }

    override fun onWake(context: Context?, reason: Int) {
        logVerbose("onWake $reason", TAG)
        super.onWake(context, reason)
    }
}
