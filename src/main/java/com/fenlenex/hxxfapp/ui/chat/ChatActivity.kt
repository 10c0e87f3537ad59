/*
 * Hosts the chat screen as a shell whose content comes from the nav_chat navigation graph, which
 * gets the launch extras as its start arguments. Callers open it through start, which ignores
 * repeat launches and waits for a result. The activity sets RESULT_CANCELED up front, and the
 * inherited push-click callbacks close it with an errorCode extra so the caller can tell the cases
 * apart. It also ignores the system font scale and hides the keyboard on taps outside the focused
 * text field.
 */
package com.fenlenex.hxxfapp.ui.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.navigation.NavController
import androidx.navigation.Navigation
import app.attributes.logMessage
import app.push.click.HandlePushClickActivity
import app.util.ThemeManager
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.ui.client.ClientActivity
import com.gyf.immersionbar.ImmersionBar

class ChatActivity : HandlePushClickActivity() {
    private lateinit var navController: NavController

    companion object {
        fun start(
            fromContext: Activity,
            conversationId: String?,
            cusMemberId: String?,
            cusMemberName: String?,
            cusMemberHeaderUrl: String?,
            headerUrl: String?,
            requestCode: Int
        ) {
            // preStartTime lives in the companion, so it is shared by every call in the process.
            // For example, with calls at 5000, 5600 and 6100 ms, the second is dropped and the
            // third runs, because 6100 - 5000 is at least 1000 and a dropped call does not move
            // the timestamp.
            val nowTime = System.currentTimeMillis()
            if (nowTime - preStartTime < 1000) {// 重复点击小于1s，忽略
                return
            }
            preStartTime = nowTime
            logMessage("startForResult preStartTime = $preStartTime", "ChatActivity")

            val intent = Intent(fromContext, ChatActivity::class.java)
                .putExtra("conversationId", conversationId)// 会话id
                .putExtra("cusMemberId", cusMemberId)// 客户成员id
                .putExtra("cusMemberName", cusMemberName)// 客户成员的名称
                .putExtra("cusMemberHeaderUrl", cusMemberHeaderUrl)//客户成员头像
                .putExtra("headerUrl", headerUrl)
            // The outcome reaches fromContext's onActivityResult under requestCode. In this code
            // every result the activity sets is RESULT_CANCELED.
            fromContext.startActivityForResult(intent, requestCode)
        }

        /**
         * Holds the time of the last accepted launch; because it starts at 0, the first call
         * always passes the check.
         */
        private var preStartTime = 0L
    }

    override fun onScanResult(wholeJson: String) {
        // Each of these three callbacks ends the chat with its own errorCode (-2001, -2002 or
        // -2000) and hands the payload back to the caller.
        this.setResult(RESULT_CANCELED, Intent().putExtra("errorCode", "-2001").putExtra("json", wholeJson))
        finish()
    }
    override fun onJobArticleClick(wholeJson: String) {
        this.setResult(RESULT_CANCELED, Intent().putExtra("errorCode", "-2002").putExtra("json", wholeJson))
        finish()
    }
    override fun onTenantConfirmed(tenantId: String, code: String) {
        this.setResult(RESULT_CANCELED, Intent().putExtra("errorCode", "-2000").putExtra("tenantId", tenantId).putExtra("code", code))
        finish()
    }

    /**
     * Unlike the callbacks above, this one leaves the chat open and opens a further screen.
     */
    override fun onSameTenantMessage(wholeJson: String){
        ClientActivity.startCluePackListNotiActivity(this)
    }

    override fun onSupportNavigateUp(): Boolean {
        return navController.navigateUp()
    }

    // 字体缩放不是1时，使用默认配置创建上下文
    override fun attachBaseContext(newBase: Context?) {
        val resources = newBase?.resources
        val configuration = resources?.configuration

        // For example, a fontScale of 1.3 gets swapped for a default Configuration with fontScale
        // 1, so text sizes stay unscaled.
        if (configuration?.fontScale != 1f) {
            val defaultConfiguration = Configuration()
            defaultConfiguration.setToDefaults()
            super.attachBaseContext(newBase?.createConfigurationContext(defaultConfiguration))
        } else {
            super.attachBaseContext(newBase)
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Only a press starts the check. The focused field's on-screen rectangle is compared with
        // the raw screen coordinates, and the event is always passed on to super.
        if (event.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    v.clearFocus()
                    val imm: InputMethodManager =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0)
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView so that the layout inflates with it.
        setTheme(ThemeManager.getThemeStyle())
        setContentView(R.layout.activity_common)

        // This default stays in place when the user simply backs out.
        setResult(RESULT_CANCELED)
        ImmersionBar.with(this).apply {
            barColor(R.color.colorPrimaryDark)
            fitsSystemWindows(true)
            statusBarDarkFont(true)
            init()
        }

        navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        // navController must be assigned here before onSupportNavigateUp can use it.
        navController.setGraph(R.navigation.nav_chat, intent.extras)
    }
    override fun onDestroy() {
        setSupportActionBar(null)
        super.onDestroy()
        logMessage("onDestroy", "ChatActivity")
    }
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        logMessage("onNewIntent", "ChatActivity")
        // This replaces what getIntent returns, while the graph keeps the arguments it was given
        // in onCreate.
        setIntent(intent)
    }

    override fun onRestart() {
        super.onRestart()
        logMessage("onRestart", "ChatActivity")
    }

    override fun onResume() {
        super.onResume()
        logMessage("onResume", "ChatActivity")
    }

    override fun onStart() {
        super.onStart()
        logMessage("onStart", "ChatActivity")
    }

    override fun onStop() {
        super.onStop()
        logMessage("onStop", "ChatActivity")
    }

}
