/*
 * Shows either a three-page onboarding guide or a short splash before opening MainActivity,
 * depending on a boolean in App.preferences. onCreate first drops a redundant launcher relaunch,
 * then inflates the layout and calls showGuideOrSplash. On first run a Timer pages the guide, with
 * each tick run on lifecycleScope only while the activity is resumed. A page-change callback fades
 * the page indicator near the last page. The guide's confirm listener and the splash path's
 * one-second delay both end in navigateToMain.
 */
package com.fenlenex.hxxfapp.ui.splash

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.attributes.logDebug
import app.push.click.BaseActivity
import app.guide.ui.GuideAdapter
import app.util.ServerUtil
import com.gyf.immersionbar.ImmersionBar
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.ui.main.MainActivity
import com.fenlenex.hxxfapp.wedgit.PageIndicatorView
import tracker.UserTracker
import java.util.Timer
import java.util.TimerTask

class SplashActivity : BaseActivity() {

    /**
     * Last page the pager settled on; onPageScrolled compares it with position to tell a backward
     * drag off the last page from a forward scroll.
     */
    private var currentPage = 0

    /**
     * Lazy, so the repeat-visit path never creates a Timer.
     */
    private val timer: Timer by lazy { Timer() }

    private fun showGuideOrSplash() {
        // A true flag means the guide was already shown: the pager and indicator are hidden and
        // the main screen opens after 1000 ms.
        if (App.preferences.getBoolean("key_general_guide_show", false)) {
            findViewById<ViewPager2>(R.id.vp2_content)
                .apply {
                    visibility = View.GONE
                    this@SplashActivity.findViewById<PageIndicatorView>(R.id.page_indicator)
                        .visibility = View.GONE
                    postDelayed({ navigateToMain() }, 1000)
                }
        } else {
            setupGuide()
            setupTimer()
            // The flag is written as soon as the guide starts, so leaving during the guide still
            // skips it on the next launch.
            App.preferences.edit {
                putBoolean("key_general_guide_show", true)
            }
        }
    }

    private fun setupGuide() {
        findViewById<ViewPager2>(R.id.vp2_content).apply {
            visibility = View.VISIBLE
            val adapter = GuideAdapter(
                listOf(
                    GuideAdapter.DataModel(R.mipmap.ic_guide1, "智能优质客户crm技术服务", false),
                    GuideAdapter.DataModel(R.mipmap.ic_guide2, "流量智能分析", false),
                    GuideAdapter.DataModel(R.mipmap.ic_guide3, "为用户提供智能名片", true)
                )
            )
            adapter.setConfirmListener {
                navigateToMain()
            }
            this.adapter = adapter
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    this@SplashActivity.findViewById<PageIndicatorView>(R.id.page_indicator).apply {
                        setScrollPosition(position, positionOffset)
                        // Settled (offset 0): with 3 items the indicator is opaque on pages 0 and
                        // 1, since 0 + 1 and 1 + 1 are below 3, and hidden on page 2.
                        if (positionOffset <= 0) {
                            currentPage = position
                            alpha =
                                if (currentPage + 1 < this@SplashActivity.findViewById<ViewPager2>(R.id.vp2_content).adapter?.itemCount ?: 0)
                                    1f else 0f
                        } else {
                            // Mid-scroll: dragging back from last page 2 reports position 1 with
                            // offset falling from 1 to 0, so alpha 1 - offset fades the indicator
                            // in. Scrolling 0 to 1 keeps it at 1, and scrolling 1 to 2 fades it
                            // out as offset grows.
                            alpha = if (currentPage == position + 1
                                && currentPage + 1 >= this@SplashActivity.findViewById<ViewPager2>(R.id.vp2_content).adapter?.itemCount ?: 0
                            ) 1f - positionOffset
                            else if (position + 1 + 1 < this@SplashActivity.findViewById<ViewPager2>(R.id.vp2_content).adapter?.itemCount ?: 0)
                                1f else 1f - positionOffset
                        }
                    }
                }
            })
        }

    }

    private fun navigateToMain() {
        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
        findViewById<ViewPager2>(R.id.vp2_content).visibility = View.GONE
    }

    /**
     * Ticks every FROM_DELAY ms on the Timer's own thread, and launchWhenResumed moves the page
     * change onto the main thread. With 3 items, ticks at 2500 and 5000 ms show pages 1 and 2, and
     * the tick at 7500 ms finds 2 + 1 not below 3 and calls cancel() instead.
     */
    private fun setupTimer() {
        timer.schedule(
            object : TimerTask() {
                override fun run() {
                    lifecycleScope.launchWhenResumed {
                        findViewById<ViewPager2>(R.id.vp2_content).run {
                            if (currentItem + 1 < adapter?.itemCount ?: 0)
                                setCurrentItem(currentItem + 1, true)
                            else
                                cancel()
                        }
                    }
                }
            }, FROM_DELAY, FROM_DELAY
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The user ID and the open event are recorded before the relaunch check, so they run even
        // when this instance finishes at once.
        UserTracker.setUserId(App.preferences.getString("key_user_id", "UnknownUser"))
        ServerUtil.buriedPoint("open_jt_app")
        // 已有任务栈时从桌面图标再次进入，直接关闭本页
        if (!isTaskRoot) {
            "onCreate() isTaskRoot = false".logDebug("SplashActivity")
            val intent = intent
            val action = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                "onCreate() CATEGORY_LAUNCHER = true".logDebug("SplashActivity")
                // Returning before setContentView means no layout, guide or timer is set up for
                // this instance.
                finish()
                return
            }
        }
        setContentView(R.layout.activity_splash)
        showGuideOrSplash()
        ImmersionBar
            .with(this)
            .statusBarColor(R.color.colorPrimaryDark)
            .statusBarDarkFont(true)
            .fitsSystemWindows(true)
            .init()
    }

    override fun onDestroy() {
        // Safe call because the early return in onCreate can leave no content view; clearing the
        // adapter unhooks the guide pages from the pager before teardown.
        findViewById<ViewPager2>(R.id.vp2_content)?.let {
            it.adapter = null
        }
        super.onDestroy()
    }

    companion object {

        /**
         * Used as both the Timer's first delay and its period, in milliseconds.
         */
        const val FROM_DELAY = 2500L
    }
}
