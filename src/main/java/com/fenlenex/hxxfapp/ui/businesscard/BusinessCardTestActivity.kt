/*
 * Hosts a business card flow built on a navigation graph, in an activity that callers start for a
 * result. The companion launchers put identifiers, a token and the parsed card data into extras,
 * and they drop repeat launches. initNavigation chooses the start screen from the dirCreate flag
 * and passes all extras to the graph as arguments. The push callbacks end the activity with
 * RESULT_CANCELED and an errorCode extra, so the calling screen handles tenant confirmation, scans
 * and article clicks.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult
import com.fenlenex.hxxfapp.ui.client.ClientActivity
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import app.attributes.logEvent
import app.push.click.HandlePushClickActivity
import app.util.ThemeManager

class BusinessCardTestActivity : HandlePushClickActivity() {

    /**
     * Set in initNavigation, which runs from onCreate, so navigate-up before that would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var navController: NavController

    override fun onSupportNavigateUp(): Boolean = navController.navigateUp()

    /**
     * 租户确认：返回到APP进行处理
     */
    override fun onTenantConfirmed(tenantId: String, code: String) {
        // The result stays RESULT_CANCELED even though it carries data, so the caller must tell
        // these returns apart by errorCode: -2000 here, -2001 for scans and -2002 for articles.
        setResult(RESULT_CANCELED, Intent()
            .putExtra("errorCode", "-2000")
            .putExtra("tenantId", tenantId)
            .putExtra("code", code)
        )
        finish()
    }

    /**
     * 文章点击：返回到APP进行处理
     */
    override fun onJobArticleClick(wholeJson: String) {
        setResult(RESULT_CANCELED, Intent()
            .putExtra("errorCode", "-2002")
            .putExtra("json", wholeJson)
        )
        finish()
    }

    /**
     * 扫码结果：返回到APP进行处理
     */
    override fun onScanResult(wholeJson: String) {
        setResult(RESULT_CANCELED, Intent()
            .putExtra("errorCode", "-2001")
            .putExtra("json", wholeJson)
        )
        finish()
    }

    /**
     * 同租户消息：启动APP
     */
    override fun onSameTenantMessage(wholeJson: String) {
        // Unlike the other callbacks, this one sets no result and does not finish, so this
        // activity stays under the screen that ClientActivity opens.
        ClientActivity.startCluePackListNotiActivity(this)
    }

    companion object Launcher {
        /**
         * Lives in the companion, so launch and launchFromFragment share one process-wide
         * timestamp, and either call can block the other.
         */
        private var lastLaunchTime: Long = 0

        /**
         * Returns null for blank input, and also when Gson throws on malformed JSON; callers then
         * store that null as the ExtraData extra.
         */
        fun parseCardInfo(json: String): CurrentBusinessCardInfoResult? {
            if (json.isBlank()) {
                return null
            }
            return try {
                Gson().fromJson(json, CurrentBusinessCardInfoResult::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        fun launch(
            fromContext: Activity,
            mpId: String, mpType: String,
            wxAppId: String,
            tenantId: String, token: String,
            tenantName: String, dirCreate: Boolean,
            extraData: String,
            requestCode: Int
        ) {
            val currentTime = System.currentTimeMillis()
            // Example: with the last accepted launch at 10000 ms, a call at 10600 returns without
            // starting anything or updating the stamp, so a call at 11000 still succeeds; the
            // first call passes because the stamp starts at 0.
            if (currentTime - lastLaunchTime < 1000) {
                return
            }
            lastLaunchTime = currentTime
            val intent = Intent(fromContext, BusinessCardTestActivity::class.java)
            intent.putExtra("MpId", mpId)
            intent.putExtra("MpType", mpType)
            intent.putExtra("Token", token)
            intent.putExtra("WXAppId", wxAppId)
            intent.putExtra("TenantId", tenantId)
            intent.putExtra("TenantName", tenantName)
            // Stored as a Parcelable and read back with getParcelableExtra in initNavigation; it
            // may be null.
            intent.putExtra("ExtraData", parseCardInfo(extraData))
            intent.putExtra("dirCreate", dirCreate)
            fromContext.startActivityForResult(
                intent, requestCode
            )
        }

        /**
         * Same as launch, but the result goes to the fragment's onActivityResult; requireContext
         * throws if the fragment is not attached.
         */
        fun launchFromFragment(
            from: Fragment,
            mpId: String, mpType: String,
            wxAppId: String,
            tenantId: String, token: String,
            tenantName: String, dirCreate: Boolean,
            extraData: String,
            requestCode: Int
        ) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastLaunchTime < 1000) {
                return
            }
            lastLaunchTime = currentTime
            val intent = Intent(from.requireContext(), BusinessCardTestActivity::class.java)
            intent.putExtra("MpId", mpId)
            intent.putExtra("MpType", mpType)
            intent.putExtra("Token", token)
            intent.putExtra("WXAppId", wxAppId)
            intent.putExtra("TenantId", tenantId)
            intent.putExtra("TenantName", tenantName)
            intent.putExtra("ExtraData", parseCardInfo(extraData))
            intent.putExtra("dirCreate", dirCreate)
            from.startActivityForResult(
                intent, requestCode
            )
        }

    }

    private fun initNavigation() {
        // Needs the layout with nav_host_fragment already set, which is why onCreate calls this
        // after setContentView.
        navController = Navigation.findNavController(this@BusinessCardTestActivity, R.id.nav_host_fragment)
        val dirCreate = intent.getBooleanExtra("dirCreate", false)
        val extraData = intent.getParcelableExtra<CurrentBusinessCardInfoResult?>("ExtraData")
        val hasBusinessCard = !(extraData?.businessCardName.isNullOrBlank())
        // dirCreate true starts at the general fragment; false or missing starts at the share
        // fragment.
        val graph = navController.navInflater.inflate(R.navigation.nav_business_card_new).apply {
            setStartDestination(
                if (dirCreate) {
                    R.id.businessCardGeneralFragment
                } else {
                    R.id.businessCardShareFragment
                }
            )
        }
        // Passing intent.extras makes MpId, Token, ExtraData and the other launch extras the start
        // destination's arguments.
        navController.setGraph(graph, intent.extras)
    }


    override fun attachBaseContext(newBase: Context?) {
        val res = newBase?.resources
        val config = res?.configuration
        // Any system font scale other than 1 swaps in a default configuration, so text ignores the
        // user's font size. When newBase is null the chain yields null, which is not 1f, so this
        // branch passes null up.
        if (config?.fontScale != 1f) {
            val newConfig = Configuration()
            newConfig.setToDefaults() // 这句一定要调用，重置一些其他属性
            val newContext = newBase?.createConfigurationContext(newConfig)
            super.attachBaseContext(newContext)
        } else {
            super.attachBaseContext(newBase)
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            //拿到当前界面聚焦的view
            val view = currentFocus
            if (view is EditText) {
                val rect = Rect()
                view.getGlobalVisibleRect(rect)
                //判断点击区域（即手指触摸的点）的坐标是否在当前view坐标内，
                // 如果不在，则清除焦点
                if (!rect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    view.clearFocus()
                    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    //避免输入法面板遮挡  ，触摸空白处时隐藏输入法提示框
                    imm.hideSoftInputFromWindow(view.windowToken, 0)
                }
            }
        }
        // Always forwards the event, so a tap on another view still reaches it after the focused
        // EditText is cleared.
        return super.dispatchTouchEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        "onCreate".logEvent("CardTestAct")
        // Applied before setContentView so that the inflated views pick up the theme.
        setTheme(ThemeManager.getThemeStyle())
        setContentView(R.layout.activity_business_card)
        ImmersionBar.with(this).apply {
            barColor(R.color.colorPrimaryDark)
            fitsSystemWindows(true)
            statusBarDarkFont(true)
            init()
        }
        // Default result, so a back press or any finish without a callback returns RESULT_CANCELED
        // with no data; the callbacks overwrite it.
        setResult(RESULT_CANCELED)
        initNavigation()
    }

    override fun onDestroy() {
        setSupportActionBar(null)
        super.onDestroy()
        "onDestroy".logEvent("CardTestAct")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        "onNewIntent".logEvent("CardTestAct")
        // Only getIntent changes; the graph was built in onCreate, so new extras reach only code
        // that reads the intent later.
        setIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        "onPause".logEvent("CardTestAct")
    }

    override fun onRestart() {
        super.onRestart()
        "onRestart".logEvent("CardTestAct")
    }

    override fun onResume() {
        super.onResume()
        "onResume".logEvent("CardTestAct")
    }

    override fun onStart() {
        super.onStart()
        "onStart".logEvent("CardTestAct")
    }

    override fun onStop() {
        super.onStop()
        "onStop".logEvent("CardTestAct")
    }
}
