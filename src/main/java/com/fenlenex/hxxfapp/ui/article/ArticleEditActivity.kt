package com.fenlenex.hxxfapp.ui.article

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.Navigation
import app.attributes.logEvent
import app.push.click.BaseActivity
import app.util.ThemeManager
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.R
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 文章页面宿主(nav_article):起点由启动时的请求码决定
 */
class ArticleEditActivity : BaseActivity() {

    /** 文章分享用的微信 API(appId 为 H5 设置的 wx_app_web_id) */
    var wxApi: IWXAPI? = null

    private lateinit var navController: NavController

    override fun onSupportNavigateUp(): Boolean = navController.navigateUp()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        "onCreate".logEvent("ArticleEditAct")
        setTheme(ThemeManager.getThemeStyle())
        setContentView(R.layout.activity_common)
        ImmersionBar.with(this).apply {
            barColor(R.color.colorPrimaryDark)
            fitsSystemWindows(true)
            statusBarDarkFont(true)
            init()
        }
        setResult(RESULT_CANCELED)

        val appId = App.preferences.getString("wx_app_web_id", "")
        wxApi = WXAPIFactory.createWXAPI(this, appId, true)
        wxApi?.registerApp(appId)

        navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        val graph = navController.navInflater.inflate(R.navigation.nav_article).apply {
            setStartDestination(
                when (intent.getIntExtra(EXTRA_REQUEST_CODE, 0)) {
                    REQUEST_NEW_ARTICLE -> R.id.articleEditFragment // 新建原创文章
                    else -> R.id.articlePageFragment // 文库
                }
            )
        }
        navController.setGraph(graph, intent.extras)
    }

    companion object {
        private const val EXTRA_REQUEST_CODE = "requestCode"
        private const val REQUEST_NEW_ARTICLE = 60008

        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, ArticleEditActivity::class.java)
                    .putExtra(EXTRA_REQUEST_CODE, requestCode),
                requestCode
            )
        }

        /**
         * 页面结果:action 为操作类型,errorCode 为结果码("200" 成功,"401"/"511" 等为错误)
         */
        fun createResultIntent(action: Int, code: String = "200", isPublished: Boolean = false): Intent =
            Intent()
                .putExtra("action", action)
                .putExtra("errorCode", code)
                .putExtra("isPublished", isPublished)

        fun buildResultIntent(action: Int, code: String): Intent = createResultIntent(action, code)
    }
}
