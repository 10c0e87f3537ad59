/*
 * Startup setup for third-party SDKs, called with the App instance. It registers the default
 * header and footer used by every SmartRefreshLayout created afterwards, so it must run before any
 * such layout is inflated. It starts the X5 web engine only when App.useSystemWebView is false.
 */
package app.kit.starter.launch

import app.attributes.logDebug
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.wedgit.RefreshHeaderView
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.smtt.sdk.QbSdk

/**
 * 启动时初始化其余的 SDK
 */
object AppStarter {

    fun start(app: App) {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> RefreshHeaderView(context, null) }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> ClassicsFooter(context) }
        if (!App.useSystemWebView) {
            // The callback only logs; the result of onViewInitFinished is not stored, so nothing
            // here tells later code whether X5 is active.
            QbSdk.initX5Environment(app, object : QbSdk.PreInitCallback {
                override fun onCoreInitFinished() {}

                override fun onViewInitFinished(isX5: Boolean) {
                    logDebug("X5 init finished, isX5 = $isX5", "AppStarter")
                }
            })
        }
    }
}
