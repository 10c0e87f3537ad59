/*
 * Hosts a navigation graph that starts at infoKeepFragment and receives the launch extras as its
 * arguments. It reports back to the activity that started it only through the result intent. The
 * result code is always RESULT_CANCELED, and the outcome is carried in a string "errorCode" extra.
 * Push-click callbacks end the activity with their own codes and payloads. Touches outside a
 * focused text field hide the keyboard. A non-default system font scale is replaced by a default
 * configuration.
 */
package com.fenlenex.hxxfapp.ui.message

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
import app.attributes.logInfo
import app.push.click.HandlePushClickActivity
import app.util.ThemeManager
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.ui.client.ClientActivity
import com.gyf.immersionbar.ImmersionBar

class MessageActivity : HandlePushClickActivity() {
    companion object {
        /**
         * Starts the screen for a result and passes the tag; onCreate echoes the tag back in the
         * default result.
         */
        fun start(fromContext: Activity, tag: String, requestCode: Int) {
            fromContext.startActivityForResult(
                Intent(
                    fromContext,
                    MessageActivity::class.java
                ).putExtra("tag", tag),
                requestCode
            )
        }
    }

    lateinit var navController: NavController

    /**
     * Stays empty when the launch intent has no "tag" extra.
     */
    var tag: String = ""

    override fun onSupportNavigateUp(): Boolean {
        return navController.navigateUp()
    }

    /**
     * Finishes with code "-2000" plus tenantId and code. A caller's ResultHandler maps "-2000"
     * back to onTenantConfirmed on its own host, so the event is passed up through nested screens.
     */
    override fun onTenantConfirmed(tenantId: String, code: String) {
        setResult(
            RESULT_CANCELED,
            Intent()
                .putExtra("errorCode", "-2000")
                .putExtra("tenantId", tenantId)
                .putExtra("code", code)
        )
        finish()
    }

    /**
     * Same pattern with code "-2002" and the JSON payload, which a caller's ResultHandler routes
     * to onJobArticleClick.
     */
    override fun onJobArticleClick(wholeJson: String) {
        setResult(RESULT_CANCELED, Intent().putExtra("errorCode", "-2002").putExtra("json",
            wholeJson))
        finish()
    }

    /**
     * Same pattern with code "-2001", which a caller's ResultHandler routes to onScanResult.
     */
    override fun onScanResult(wholeJson: String) {
        setResult(RESULT_CANCELED, Intent().putExtra("errorCode", "-2001").putExtra("json",
            wholeJson))
        finish()
    }

    /**
     * Unlike the other callbacks, this one keeps the activity open and only starts another screen.
     */
    override fun onSameTenantMessage(wholeJson: String) {
        ClientActivity.startCluePackListNotiActivity(this)
    }

    override fun attachBaseContext(newBase: Context?) {      // 切断字体对系统的适配
        // The check is true for any scale other than 1. setToDefaults resets the whole
        // configuration, not only fontScale, before it is applied.
        if (newBase?.resources?.configuration?.fontScale != 1f) {
            val configuration = Configuration()
            configuration.setToDefaults()
            super.attachBaseContext(newBase?.createConfigurationContext(configuration))
        } else {
            super.attachBaseContext(newBase)
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Runs only on ACTION_DOWN. The raw coordinates are screen-based, which matches the global
        // visible rect of the focused EditText.
        if (event.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    v.clearFocus()
                    val imm =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
        // The event is always passed on, so the tap still reaches whatever view was touched.
        return super.dispatchTouchEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView so the layout is inflated with it.
        setTheme(ThemeManager.getThemeStyle())
        setContentView(R.layout.activity_common)
        setResult(Activity.RESULT_CANCELED)
        val statusBar = ImmersionBar.with(this)
        statusBar.barColor(R.color.colorPrimaryDark)
        statusBar.fitsSystemWindows(true)
        statusBar.statusBarDarkFont(true)
        statusBar.init()
        // Must come after setContentView, because nav_host_fragment lives in that layout.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        tag = intent.getStringExtra("tag") ?: ""
        // This is the default result if nothing else sets one. A blank tag is sent as "{}", and
        // "abc" is sent as "abc". Because the code is RESULT_CANCELED, ResultHandler's
        // list-marking branch, which needs RESULT_OK, is skipped.
        setResult(
            Activity.RESULT_CANCELED,
            Intent().putExtra("errorCode", "200").putExtra(
                "tag",
                tag.ifBlank { "{}" })
        )
        // The graph is inflated by hand so the start destination can be set and the launch extras,
        // including "tag", become its arguments.
        val graph = navController.navInflater.inflate(R.navigation.nav_msg)
        graph.setStartDestination(R.id.infoKeepFragment)
        navController.setGraph(graph, intent.extras)
    }

    override fun onDestroy() {
        setSupportActionBar(null)
        // Clears this activity's store, including view models that fragments reach through
        // ActivityViewModelStore.
        viewModelStore.clear()
        super.onDestroy()
        "onDestroy".logInfo("MessageAct")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        "onNewIntent".logInfo("MessageAct")
        // The new intent only affects later getIntent calls; tag was read in onCreate and is not
        // updated.
        setIntent(intent)
    }

    /**
     * These lifecycle overrides, through onStop, only add a log line tagged "MessageAct".
     */
    override fun onRestart() {
        super.onRestart()
        "onRestart".logInfo("MessageAct")
    }

    override fun onResume() {
        super.onResume()
        "onResume".logInfo("MessageAct")
    }

    override fun onStart() {
        super.onStart()
        "onStart".logInfo("MessageAct")
    }

    override fun onStop() {
        super.onStop()
        "onStop".logInfo("MessageAct")
    }
}
