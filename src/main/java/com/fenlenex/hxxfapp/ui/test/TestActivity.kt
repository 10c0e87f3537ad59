/*
 * Hosts the nav_test navigation graph in nav_host_fragment and hands the launch intent's extras to
 * the graph as start arguments. attachBaseContext pins the font scale to the default.
 * dispatchTouchEvent drops EditText focus and the soft keyboard when a press lands outside the
 * field. The remaining lifecycle callbacks only log.
 */
package com.fenlenex.hxxfapp.ui.test

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.navigation.NavController
import androidx.navigation.findNavController
import app.attributes.logDebug
import app.push.click.BaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.fenlenex.hxxfapp.R

class TestActivity : BaseActivity() {

    private lateinit var navController: NavController

    override fun onSupportNavigateUp(): Boolean {
        // Relies on navController being set in onCreate; the lateinit property throws if this runs
        // earlier.
        return navController.navigateUp()
    }

    override fun attachBaseContext(newBase: Context?) {
        // Any non-default font scale is replaced by a default Configuration, whose font scale is
        // 1, so the system font size setting does not resize this screen.
        if (newBase?.resources?.configuration?.fontScale != 1f) {
            val config = Configuration()
            config.setToDefaults()
            super.attachBaseContext(newBase?.createConfigurationContext(config))
        } else {
            super.attachBaseContext(newBase)
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus

            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                // Raw screen coordinates are tested against the field's global visible rect: an
                // EditText shown between y 100 and 200 loses focus when a press arrives at y 500.
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())
                ) {
                    v.clearFocus()
                    //隐藏键盘
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE)
                            as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }

        // The event is always passed on, so the touched view still receives the press.
        return super.dispatchTouchEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        ImmersionBar
            .with(this)
            .statusBarColor(R.color.colorPrimaryDark)
            .statusBarDarkFont(true)
            .fitsSystemWindows(true)
            .init()

        navController = findNavController(R.id.nav_host_fragment)
        // Passing intent.extras makes the launch extras the start destination's arguments.
        navController.setGraph(R.navigation.nav_test, intent.extras)
    }

    override fun onDestroy() {
        setSupportActionBar(null)
        super.onDestroy()
        "onDestroy".logDebug("TestActivity")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        "onNewIntent".logDebug("TestActivity")
        // Only the stored intent is replaced; the graph set in onCreate keeps its original
        // arguments.
        setIntent(intent)
    }

    override fun onRestart() {
        super.onRestart()
        "onRestart".logDebug("TestActivity")
    }

    override fun onResume() {
        super.onResume()
        "onResume".logDebug("TestActivity")
    }

    override fun onStart() {
        super.onStart()
        "onStart".logDebug("TestActivity")
    }

    override fun onStop() {
        super.onStop()
        "onStop".logDebug("TestActivity")
    }

    companion object {

    }
}
