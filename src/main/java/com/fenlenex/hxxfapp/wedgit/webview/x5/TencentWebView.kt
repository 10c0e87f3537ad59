/*
 * Sets up an X5 WebView subclass for page display and hooks its text-selection action mode.
 * initSettings turns on JavaScript, wide viewport, caching, DOM storage and cookies, turns zoom
 * off, and sends video settings when the X5 extension exists. When handleActionMode is true, both
 * startActionMode overloads pass the superclass mode through wrapActionMode, which stores it and
 * hands its menu and inflater to onActionMenuCreate. The companion object works out the current
 * process name and, on Android P and later, gives each non-main process its own WebView data
 * directory suffix.
 */
package com.fenlenex.hxxfapp.wedgit.webview.x5

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.view.ActionMode
import android.view.Menu
import android.view.MenuInflater
import app.attributes.logInfo
import com.fenlenex.hxxfapp.App
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView

class TencentWebView(context: Context?, attrs: AttributeSet?) : WebView(context, attrs) {

    /**
     * 当前的ActionMode
     */
    private var actionMode: ActionMode? = null

    /**
     * 是否处理ActionMode
     */
    var handleActionMode = false
    /**
     * The activity parameter is not read; every setting goes to this view's own WebSettings or to
     * the shared CookieManager.
     */
    fun initSettings(activity: Activity?) {
        scrollBarStyle = SCROLLBARS_INSIDE_OVERLAY
        val webSettings: WebSettings = settings
        webSettings.javaScriptEnabled = true //支持js
        webSettings.useWideViewPort = true //将图片调整到适合webview的大小
        webSettings.setSupportMultipleWindows(true)
        webSettings.loadWithOverviewMode = true // 缩放至屏幕的大小
        webSettings.builtInZoomControls = false //不支持缩放
        webSettings.setSupportZoom(false)
        webSettings.displayZoomControls = false
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN //支持内容重新布局
        webSettings.textZoom = 100            // 设置文字不跟随系统字体大小改变
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.domStorageEnabled = true
        webSettings.apply {
            // Cached copies are used whenever present, even if stale, and the network is used only
            // on a cache miss.
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            // 开启 Application Caches 功能
            setAppCacheEnabled(true)
            // 开启文件权限
            setAllowFileAccess(true)
            allowContentAccess = true
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Remote debugging of page content stays off; the call only exists from Lollipop,
            // hence the version check.
            WebView.setWebContentsDebuggingEnabled(false)
        }
        // Cookie管理
        val instance = CookieManager.getInstance()
        instance.setAcceptCookie(true)
        // Third-party cookies are allowed per WebView, so this view is passed in.
        instance.setAcceptThirdPartyCookies(this, true)
        // Video parameters are sent only when the extension object is non-null; otherwise this
        // block is skipped.
        if (x5WebViewExtension != null) {
            val data = Bundle()
            data.putBoolean("standardFullScreen", false) // false表示X5全屏

            data.putBoolean("supportLiteWnd", false) // 关闭小窗

            data.putInt("DefaultVideoScreen", 2) // 以全屏开始播放

            x5WebViewExtension.invokeMiscMethod("setVideoParams", data)
        }
    }

    /**
     * Returns the same mode it was given, not a wrapper. A null mode is stored as null and the
     * menu callback is not called; otherwise the callback gets the mode's menu to edit and an
     * inflater for menu resources.
     */
    fun wrapActionMode(mode: ActionMode?): ActionMode? {
        var actionMode = mode
        if (actionMode != null) {
            val menu = actionMode.menu
            this.actionMode = actionMode
            if (onActionMenuCreate != null) {
                val menuInflater = actionMode.menuInflater
                onActionMenuCreate?.invoke(menu, menuInflater)
            }
        }
        this.actionMode = actionMode
        return actionMode
    }

    override fun startActionMode(callback: ActionMode.Callback): ActionMode? {
        logInfo("startActionMode", "OriWebView")
        var actionMode: ActionMode? = super.startActionMode(callback)
        // With handleActionMode false, the superclass mode is returned untouched and the stored
        // actionMode is not updated.
        if (handleActionMode) {
            actionMode = wrapActionMode(actionMode)
        }
        return actionMode
    }

    override fun startActionMode(callback: ActionMode.Callback, type: Int): ActionMode? {
        logInfo("startActionMode", "OriWebView")
        // Follows the same path as the single-argument overload, for callers that pass an action
        // mode type.
        var actionMode: ActionMode? = super.startActionMode(callback, type)
        if (handleActionMode) {
            actionMode = wrapActionMode(actionMode)
        }
        return actionMode
    }

    /**
     * Called by wrapActionMode each time a non-null mode starts while handleActionMode is true.
     */
    var onActionMenuCreate: ((Menu, MenuInflater) -> Unit)? = null

    companion object {
        /**
         * Matches this process id against the running process list. If that list is null or has no
         * matching entry, it falls back to Application.getProcessName(). It returns null directly
         * when app is null.
         */
        fun currentProcessName(app: App?): String? {
            if (app == null) {
                return null
            }
            val pid = android.os.Process.myPid()
            val activityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningAppProcessInfoList = activityManager.runningAppProcesses ?: return Application.getProcessName()
            for (processInfo in runningAppProcessInfoList) {
                if (processInfo.pid == pid) {
                    return processInfo.processName
                }
            }
            return Application.getProcessName()
        }

        
        /**
         * A process whose name differs from the package name gets its own name as the data
         * directory suffix, so secondary processes keep separate WebView data. The main process
         * keeps the default directory.
         */
        fun configureDataDirectory(app: App?) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val processName = currentProcessName(app)
                if (App.context.packageName != processName) {
                    WebView.setDataDirectorySuffix(processName)
                }
            }
        }
    }
}
