/*
 * Forwards a push message to the web page after a 200 ms wait. It first clears the push_receive
 * flag in app preferences, then encodes the message as a JSON string and runs the resulting
 * JavaScript call in the web view.
 */
package com.fenlenex.hxxfapp.ui.main

import app.ui.version.WebInterfaceBridge
import com.fenlenex.hxxfapp.App
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * 静态页面源加载处理器
 * @param msg String
 */
class H5SourceLoader(private val msg:String,
    private val    mainActivity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // 延迟200毫秒处理消息
        delay(200)
        // 获取并修改SharedPreferences
        val editor = App.preferences.edit()
        editor.putBoolean("push_receive", false)
        editor.apply()

        val params = Gson().toJson(msg)
        val jsFunc = WebInterfaceBridge.jgPushUrl(params)

        mainActivity.webViewHolder.evaluateJavascript(jsFunc, null)
    }
}
