/*
 * Robolectric tests of the launcher screen's two paths. With the guide flag unset, a three-page
 * guide shows, and the confirm button on its last page starts MainActivity. With
 * key_general_guide_show set, nothing starts until the main looper's clock has moved one second,
 * and then MainActivity starts.
 */
package com.fenlenex.hxxfapp.ui.splash

import android.content.Intent
import android.os.Looper
import android.widget.Button
import androidx.core.content.edit
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.StandIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private fun launch() = Robolectric.buildActivity(SplashActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()

    @Test
    fun firstRunShowsTheGuideWhoseConfirmOpensMain() {
        // Reading baseUrl starts the server and sets its address before the app builds its API
        // client.
        StandIn.baseUrl
        val splash = launch()
        val pager = splash.findViewById<ViewPager2>(R.id.vp2_content)
        assertEquals(3, pager.adapter!!.itemCount)

        pager.setCurrentItem(2, false)
        shadowOf(Looper.getMainLooper()).idle()
        // ViewPager2's first child is its inner RecyclerView; the holder for page 2 exists only
        // after setCurrentItem and the idle have laid it out.
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(2)!!.itemView
        page.findViewById<Button>(R.id.btn_confirm).performClick()

        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun laterRunsGoStraightToMainAfterASecond() {
        StandIn.baseUrl
        App.preferences.edit { putBoolean("key_general_guide_show", true) }
        val splash = launch()
        assertNull(shadowOf(splash).nextStartedActivity)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
