/*
 * Provides a WebView with a one-call setup of settings and cookies, plus optional hooks into the
 * text-selection action mode. With handleActionMode on, each action mode started by the framework
 * has its menu passed to onActionMenuCreate. That mode is also kept so finishActionMode can close
 * it later. The companion helpers find the current process name and, on API 28+, give WebView a
 * separate data directory in every process except the default one.
 */
package com.fenlenex.hxxfapp.wedgit.webview.origin

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import com.fenlenex.hxxfapp.App
import app.attributes.logDebug
import app.attributes.logVerbose

class ActionCancelableWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    /**
     * Holds the latest action mode, but only while handleActionMode is true; finishActionMode
     * clears it.
     */
    private var actionMode: ActionMode? = null
    // Assignments are ignored.
    var mTextSelectionSupport: Any? = null
        set(value) {
        }
    /**
     * While false, action modes are returned as the framework made them and are not tracked.
     */
    var handleActionMode = false
    /**
     * Receives each tracked action mode's menu and the inflater to populate it with.
     */
    var onActionMenuCreate: ((Menu, MenuInflater) -> Unit)? = null

    @SuppressLint("SetJavaScriptEnabled")
    fun initWebSettings(activity: Activity?){
        scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY

        //initWebSettings
        settings.apply {
            javaScriptEnabled = true
            // Together with loadWithOverviewMode, the page is laid out at its viewport width and
            // then zoomed out to fit the view.
            useWideViewPort = true
            //适应分辨率
            loadWithOverviewMode = true
            builtInZoomControls = false
            //是否支持网页的双指手势操作
            setSupportZoom(false)
            //是否显示屏幕缩放控件
            displayZoomControls = false

            //解决布局
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

            //字体大小
            textZoom = 100

            javaScriptCanOpenWindowsAutomatically = true
            //设置是否开启DOM存储API权限
            domStorageEnabled = true
            //优先使用缓存
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            allowFileAccess = true
            allowFileAccessFromFileURLs = false
            allowContentAccess = true
            allowUniversalAccessFromFileURLs = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Compatibility mode lets an HTTPS page load some HTTP subresources, such as
                // images, rather than blocking all of them.
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                // This static switch applies to every WebView in the process.
                WebView.setWebContentsDebuggingEnabled(false)
            }
        }

        //初始化Cookie
        CookieManager.getInstance().apply {
            // Acceptance is global; the third-party setting below applies only to this WebView.
            setAcceptCookie(true)

            //android5.0以上web浏览器默认不接收third-party cookies，开启以支持Cookie
            setAcceptThirdPartyCookies(this@ActionCancelableWebView, true)
        }
    }

    fun finishActionMode() {
        // The reference is cleared after finishing, so a second call does nothing.
        actionMode?.finish()
        actionMode = null
    }

    private fun attachActionMode(actionMode: ActionMode?):ActionMode?{
        // Skipped when the framework returned no mode; otherwise the callback may add or change
        // menu items.
        actionMode?.run {
            val menu:Menu = menu
            onActionMenuCreate?.invoke(menu, menuInflater)
        }

        this.actionMode = actionMode
        return actionMode
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        // Logs the view height 200 ms after a pre-IME key event; the event itself is passed on
        // unchanged.
        postDelayed(object : Runnable {
            override fun run() {
                logDebug("onKeyPreIme height = ${height}", "OriWebView")
            }
        }, 200)
        return super.onKeyPreIme(keyCode, event)
    }

    override fun startActionMode(callback: ActionMode.Callback): ActionMode? {
        logVerbose("startActionMode", "OriWebView")
        val actionMode: ActionMode? = super.startActionMode(callback)
        // Both startActionMode overloads share this path, so either kind of mode is tracked the
        // same way.
        return if(handleActionMode) attachActionMode(actionMode) else actionMode
    }

    override fun startActionMode(callback: ActionMode.Callback, type: Int): ActionMode? {
        logVerbose("startActionMode", "OriWebView")
        val actionMode: ActionMode? = super.startActionMode(callback, type)
        return if(handleActionMode) attachActionMode(actionMode) else actionMode
    }

    companion object {
        /**
         * Scans the running processes for the current pid and returns that process's name, or null
         * if app is null. If the list is null or has no match, it falls back to
         * Application.getProcessName(), which needs API 28; the only caller here runs it only on
         * API 28 and up.
         */
        fun getCurrentProcessName(app: App?): String? {
            if (app == null) { return null }
            val am = app
                    .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val processInfoList = am.runningAppProcesses
            logDebug("processInfoSize = ${processInfoList?.size}, myPid = ${android.os.Process.myPid()}")
            if (processInfoList != null) {
                for (processInfo in processInfoList) {
                    if (processInfo.pid == android.os.Process.myPid()) {
                        return processInfo.processName
                    }
                }
            }
            return Application.getProcessName()
        }

        fun setWebViewDataDirectorySuffix(app: App?) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val processName = getCurrentProcessName(app)
                logDebug("Application.getProcessName() = ${App.context.packageName},processName = ${processName}, myPid = ${android.os.Process.myPid()}")
                // The default process is named after the package, so only secondary processes get
                // a suffix, equal to their own process name.
                if (App.context.packageName != processName) { //判断不等于默认进程名称
                    try {
                        // Any exception here, such as when a WebView has already been used in this
                        // process, is printed and not rethrown.
                        WebView.setDataDirectorySuffix(processName)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        }
    }
}
