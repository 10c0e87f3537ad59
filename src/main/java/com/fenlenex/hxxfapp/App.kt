/*
 * Sets up process-wide state when the application starts and exposes it through the companion
 * object. onCreate first stores the instance in context, then picks between the system WebView and
 * the X5 engine from the Chrome version in the user agent, starts crash reporting, opens the
 * preferences, builds an 80 MiB HTTP cache, initialises push and the app starter, and registers a
 * lifecycle tracker. The tracker keeps three counters in the companion, which other code reads
 * through hasLiveActivities and hasVisibleActivities. CACHE, preferences and context use not-null
 * delegates, so reading one before onCreate assigns it throws.
 */
package com.fenlenex.hxxfapp

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import app.attributes.getUserAgent
import app.attributes.logDebug
import app.push.click.HandlePushClickActivity
import app.push.cache.PushCache
import app.push.cache.PushOperatorHelper
import app.util.DeviceIdUtil
import app.util.ServerUtil
import app.kit.starter.launch.AppStarter
import cn.jpush.android.api.JPushInterface
import com.fenlenex.hxxfapp.wedgit.webview.origin.ActionCancelableWebView
import com.fenlenex.hxxfapp.wedgit.webview.x5.TencentWebView
import com.google.gson.Gson
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebView
import okhttp3.Cache
import kotlin.properties.Delegates

class App : Application() {
    companion object {
        /**
         * Delegates.notNull throws IllegalStateException when the property is read before its
         * first assignment.
         */
        private val cacheDelegate = Delegates.notNull<Cache>()

        private val appDelegate = Delegates.notNull<App>()

        private val preferencesDelegate = Delegates.notNull<SharedPreferences>()

        /**
         * Filled by initWebEngine from getUserAgent and may stay null, so the crash callback falls
         * back to a fresh lookup.
         */
        var userAgent: String? = null
            private set

        /**
         * Decided once in initWebEngine; when false, the X5 engine is configured instead of the
         * system WebView.
         */
        var useSystemWebView: Boolean = false
            private set

        var CACHE by cacheDelegate

        var preferences by preferencesDelegate

        var context by appDelegate

        /**
         * APP VERSION
         */
        @JvmField
        var versionName: String? = null

        /**
         * Number of resumed activities: raised in onActivityResumed and lowered in
         * onActivityPaused.
         */
        var showCount = 0
            private set

        /**
         * Number of started activities, counted between onActivityStarted and onActivityStopped.
         */
        var initCount = 0
            private set

        /**
         * Number of created activities that have not yet been destroyed.
         */
        var liveCount = 0
            private set

        val hasLiveActivities get() = liveCount > 0

        /**
         * Reads showCount, so it is true only while some activity is resumed, not merely started.
         */
        val hasVisibleActivities get() = showCount > 0
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first because initJPush passes this companion property to
        // PushOperatorHelper.init.
        context = this
        initWebEngine()
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        initCrashReporting()

        val sharedPreferences = getSharedPreferences("JiaTui",
                Context.MODE_PRIVATE)
        preferences = sharedPreferences

        val cacheDir = cacheDir
        // 80 MiB is 83,886,080 bytes, which fits in an Int before it is widened to Long.
        val cacheSize = (80 * 1024 * 1024).toLong()
        CACHE = Cache(cacheDir, cacheSize)

        initJPush()
        AppStarter.start(this)

        registerLifecycleCallbacks()
        try {
            // versionName stays null if the package lookup throws.
            versionName = packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initCrashReporting() {
        val config = CrashReport.UserStrategy(applicationContext)
        config.setCrashHandleCallback(
            object : CrashReport.CrashHandleCallback() {
                @Suppress("DEPRECATION")
                override fun onCrashHandleStart(type: Int, logcat: String?, stack: String?, errormsg: String?): Map<String, String> {
                    val map = linkedMapOf(
                            Pair("x5crashInfo", WebView.getCrashExtraMessage(applicationContext)),
                            Pair("userAgent", userAgent ?: getUserAgent() ?: "User Agent not Found!"),
                            Pair("userPhone", preferences.getString("key_user_id", "User Phone not Found!")
                                    ?: "User Phone not Found!"),
                            Pair("userId", preferences.getString("key_user_id_web", "User Id not Found!")
                                    ?: "User Id not Found!"),
                            Pair("ipv4", DeviceIdUtil.getIpAddress(true)),
                            Pair("ipOther", DeviceIdUtil.getIpAddress(false)),
                            Pair("jPushId", JPushInterface.getRegistrationID(this@App))
                    )
                    val gson = Gson().toJson(map)
                    ServerUtil.postRequestError("405", gson, "-1")
                    return map
                }

                override fun onCrashHandleStart2GetExtraDatas(type: Int, logcat: String?, stack: String?, errormsg: String?): ByteArray? {
                    return null
                }
            })
        CrashReport.initCrashReport(applicationContext, "YOUR_CRASH_REPORT_APP_ID", true, config)
    }

    private fun initWebEngine() {
        userAgent = getUserAgent()
        val chromeProperty = userAgent?.split(" ")?.find {
            it.startsWith("Chrome/")
        }
        // Takes the major version between the slash and the first dot, so "Chrome/96.0.4664.104"
        // gives "96".
        val chromeVersion = chromeProperty?.slice(chromeProperty.indexOf('/') + 1 until chromeProperty.indexOf('.'))
        // Chrome 52 or newer (or an unknown version) uses the system WebView
        useSystemWebView = try {
            (Integer.parseInt(chromeVersion ?: "52") >= 52)
        } catch (e: Exception) {
            // A token with no dot gives an empty slice ("Chrome/96" gives ""), whose parse fails
            // here, so the system WebView is chosen. If there is no Chrome token at all, the
            // default "52" also chooses it.
            true
        }.also {
            logDebug("chromeProperty = $chromeProperty, chromeVersion = $chromeVersion", "App")
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Application.getProcessName exists only from API 28, hence the version check; only
            // secondary processes get this engine data-directory setup.
            val processName = getProcessName()
            if (packageName != processName) {
                if (useSystemWebView) {
                    ActionCancelableWebView.setWebViewDataDirectorySuffix(this)
                } else {
                    TencentWebView.configureDataDirectory(this)
                }
            }
        }

        if (!useSystemWebView) {
            val params: MutableMap<String, Any> = mutableMapOf(
                    "use_speedy_classloader" to true,
                    "use_dexloader_service" to true
            )
            // X5 settings are applied only when that engine was chosen.
            QbSdk.setNeedInitX5FirstTime(true)
            QbSdk.initTbsSettings(params)
        }
    }

    @Suppress("DEPRECATION")
    private fun initJPush() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName()
            // From API 28, push starts only in the main process; below API 28 every process
            // initialises it.
            if (packageName != processName) {
                return
            }
        }
        JPushInterface.setDebugMode(true)
        JPushInterface.init(this)
        PushOperatorHelper.getInstance().init(context)
    }

    private class ActivityLifecycleTracker : ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
            showCount--
            logDebug("activity: onActivityPaused showCount = $showCount", "App")
        }

        override fun onActivityStarted(activity: Activity) {
            initCount++
            logDebug("activity: onActivityStarted initCount = $initCount", "App")
        }

        override fun onActivityDestroyed(activity: Activity) {
            liveCount--
            logDebug("activity: onActivityDestroyed liveCount = $liveCount", "App")
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityStopped(activity: Activity) {
            initCount--
            logDebug("activity: onActivityStopped initCount = $initCount", "App")
        }

        override fun onActivityResumed(activity: Activity) {
            // True only while the most recently resumed activity is the push-click handler;
            // resuming any other activity clears it.
            PushCache.instance.openCache = activity is HandlePushClickActivity
            showCount++
            logDebug("activity: onActivityResumed showCount = $showCount", "App")
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            liveCount++
            logDebug("activity: onActivityCreated liveCount = $liveCount", "App")
        }
    }

    private fun registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
    }

}
