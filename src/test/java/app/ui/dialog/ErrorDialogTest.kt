/*
 * Shows ErrorDialog the way screens do on a 401. It checks the title and message views, that
 * confirm runs the caller's callback, and the order in which the app-bar listeners run.
 */
package app.ui.dialog

import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fenlenex.hxxfapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ErrorDialogTest {

    @Test
    fun loginExpiredDialogShowsItsTextAndConfirmRunsTheCallersExit() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val events = mutableListOf<String>()

        // as the screens show it on a 401 (ClientSearchFragment, ArticleDetailsFragment ...)
        val dialog = ErrorDialog(activity).apply {
            this.title = "登录状态已失效"
            this.message = "您的登录状态已失效，请重新登录！"
            setCancelable(false)
            setConfirmCallback {
                dismiss()
                events += "exit 401"
            }
            setAppBarListeners({ events += "style bars" }, { events += "restore bars" })
        }
        dialog.show()

        assertEquals("登录状态已失效", dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("您的登录状态已失效，请重新登录！", dialog.findViewById<TextView>(R.id.tvMessage).text.toString())
        dialog.findViewById<Button>(R.id.btnConfirm).performClick()

        assertFalse(dialog.isShowing)
        // The order follows from the calls: show runs the style listener, then the callback's
        // dismiss() runs the restore listener before "exit 401" is appended.
        assertEquals(listOf("style bars", "restore bars", "exit 401"), events)
    }
}
