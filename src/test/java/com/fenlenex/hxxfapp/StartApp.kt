package com.fenlenex.hxxfapp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ui.version.WebInterfaceBridge
import com.fenlenex.hxxfapp.ui.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import testsupport.StandIn
import java.io.File
import java.time.Duration

/**
 * The start: runs the app in Robolectric, its host here, against the stand-in API server. It launches the
 * manifest's launcher activity as the launcher does, follows each screen it starts, signs in through the
 * page's bridge as the H5 page does, and writes a PNG of each screen to target/screens/.
 *
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    private val screens = File("target/screens").apply { mkdirs() }

    /**
     * Advances the main looper's clock by millis and runs the tasks that fall due.
     */
    private fun idle(millis: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun shoot(name: String, view: View) {
        idle()
        // A view not yet laid out has zero size, which createBitmap rejects, so the bitmap is at
        // least 1x1.
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(screens, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: target/screens/$name.png")
    }

    private fun shoot(name: String, activity: Activity) = shoot(name, activity.window.decorView)

    @Test
    fun start() {
        println("API stand-in at ${StandIn.baseUrl}")
        val app = RuntimeEnvironment.getApplication()
        // The launcher activity is read from the manifest rather than named here, so a change of
        // launcher is followed.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        shoot("1-guide", splash)

        // the first run's guide: page to the last page and confirm
        val pager = splash.findViewById<ViewPager2>(R.id.vp2_content)
        // false jumps without the scroll animation, so the last page is bound after one idle. Its
        // confirm button is then found through the current item's view holder in ViewPager2's
        // RecyclerView child.
        pager.setCurrentItem(pager.adapter!!.itemCount - 1, false)
        idle()
        shoot("2-guide-last", splash)
        (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!
            .itemView.findViewById<Button>(R.id.btn_confirm).performClick()

        // Robolectric only records the started intent; the next activity is built from it by hand.
        val started: Intent = shadowOf(splash).nextStartedActivity
        val main = Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
        val webView = main.findViewById<FrameLayout>(R.id.fl_web_container).getChildAt(0) as WebView
        println("page: ${shadowOf(webView).lastLoadedUrl}")
        shoot("3-main", main)

        // the page signs a seeded member in through the bridge
        val member = StandIn.member()
        (shadowOf(webView).getJavascriptInterface(MainActivity.JS_INTERFACE) as WebInterfaceBridge)
            .onLogin(member.phone, member.token, member.tenantId, member.tenantName, member.userId, "1")
        // Sign-in completes off the main thread, so both the looper and real time must advance.
        // After 10 seconds it stops waiting without failing.
        val end = System.currentTimeMillis() + 10_000
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            idle(50)
            Thread.sleep(20)
        }
        println("signed in as ${member.phone}; page: ${shadowOf(webView).lastLoadedUrl}")
        // A dialog appears only if sign-in finished in time; otherwise no fourth screen is
        // written.
        ShadowDialog.getLatestDialog()?.let { shoot("4-guide-tasks", it.window!!.decorView) }
    }
}
