package com.fenlenex.hxxfapp.ui.client

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.fail
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.Hosts

/** The client host as MainActivity's bridge opens it, and what a user does and sees on its screens. */
object ClientScreens {

    fun start(launch: (AppCompatActivity) -> Unit): ClientActivity {
        return Hosts.start(ClientActivity::class.java, launch).also { settle(it) }
    }

    /** Runs the main looper and lays the window out, until [done] holds (the stand-in answers on IO threads). */
    fun waitUntil(activity: Activity, what: String = "the screen to update", done: () -> Boolean) {
        // The wait gives up after 10 s, checking again every 20 ms.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // Settling each round runs posted results and lays views out before done() is read.
            settle(activity)
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Lets the main looper's clock run on a little (animations, delayed posts), then lays the window out. */
    fun settle(activity: Activity) {
        // idleFor moves the looper clock on 50 ms, so delayed posts due within it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val decor = activity.window.decorView
        // A fixed 1080x4000 window gives lists room to bind rows; findViewHolderForAdapterPosition
        // is null for rows that were never laid out.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 4000)
        // A second idle runs whatever the layout pass posted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun <T : View> Activity.view(id: Int): T = findViewById(id)

    fun Activity.text(id: Int): String = view<TextView>(id).text.toString()

    fun Activity.click(id: Int) {
        view<View>(id).performClick()
        settle(this)
    }

    /** The texts shown in each row of a list, one string a row. */
    fun RecyclerView.rows(): List<String> = (0 until (adapter?.itemCount ?: 0)).map { position ->
        findViewHolderForAdapterPosition(position)?.itemView?.let(::texts)?.joinToString(" ") ?: ""
    }

    fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Blank texts are skipped, and so are views that are not VISIBLE; a hidden group hides
     * everything inside it.
     */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() && view.visibility == View.VISIBLE }
        is ViewGroup -> if (view.visibility != View.VISIBLE) emptyList() else (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * Only a dialog still showing counts, so one already dismissed is never confirmed.
     */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Waits for a dialog showing its [buttonId] (a loading dialog may still be up), then taps that button. */
    fun confirmDialog(activity: Activity, buttonId: Int) {
        waitUntil(activity, "a dialog to confirm") { dialog()?.findViewById<View>(buttonId) != null }
        // The button is looked up again on the current dialog, the one the wait above found.
        dialog()!!.findViewById<View>(buttonId).performClick()
        settle(activity)
    }
}
