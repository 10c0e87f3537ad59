package com.fenlenex.hxxfapp.ui.article.web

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
 * 网页文章宿主(nav_article_web):列表与详情
 */
class ArticleBuildWebActivity : BaseActivity() {

    /** 文章分享用的微信 API(appId 为 H5 设置的 wx_app_web_id) */
    var wxApi: IWXAPI? = null

    private lateinit var navController: NavController

    override fun onSupportNavigateUp(): Boolean = navController.navigateUp()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        "onCreate".logEvent("ArticleBuildWebAct")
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
        navController.setGraph(R.navigation.nav_article_web, intent.extras)
    }

    companion object {
        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, ArticleBuildWebActivity::class.java), requestCode)
        }
    }
}
