// Stand-in for the JPush (Jiguang) Android SDK, which no registry serves. JPush is a push service:
// there is no push server here, so this keeps the calls the app makes working and registers nothing.
package cn.jpush.android.api

import android.content.Context

object JPushInterface {

    @JvmStatic
    fun setDebugMode(debug: Boolean) {
    }

    /**
     * Starts nothing, unlike the SDK's init.
     */
    @JvmStatic
    fun init(context: Context) {
    }

    /**
     * Without a push service the device never gets a registration id.
     */
    @JvmStatic
    fun getRegistrationID(context: Context): String = ""

    @JvmStatic
    fun setBadgeNumber(context: Context, number: Int) {
    }
}
