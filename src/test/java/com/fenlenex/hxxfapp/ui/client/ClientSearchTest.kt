/*
 * Exercises the client search host that startClientSearchForResult opens. Each test types keywords
 * and fires the IME search action. Answers arrive off the main thread, so every check after the
 * search first waits through waitUntil. Only then does it assert on the result list, the toast or
 * the empty-state view.
 */
package com.fenlenex.hxxfapp.ui.client

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.ui.client.ClientScreens.rows
import com.fenlenex.hxxfapp.ui.client.ClientScreens.view
import com.fenlenex.hxxfapp.ui.client.ClientScreens.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.StandIn

@RunWith(RobolectricTestRunner::class)
class ClientSearchTest {

    @Before
    fun signIn() = StandIn.signIn()

    private fun search(keywords: String): ClientActivity {
        // The request code 7001 is only passed through to the starter; no test here reads a result
        // back.
        val host = ClientScreens.start { ClientActivity.startClientSearchForResult(it, 7001) }
        // setText alone does not search: the editor action with IME_ACTION_SEARCH triggers it, so
        // the keywords are set first.
        host.view<EditText>(R.id.etKeywords).apply { setText(keywords) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        return host
    }

    @Test
    fun foundClientIsCalledThroughTheDialer() {
        val host = search("陈先生")
        val list = host.view<RecyclerView>(R.id.rv_source)
        waitUntil(host, "the search result") { (list.adapter?.itemCount ?: 0) > 0 }
        assertTrue(list.rows().single().contains("13700000001"))

        // Taps the call icon inside the first row rather than the row itself. The holder exists
        // because start and waitUntil lay the window out at 1080 by 4000.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_call).performClick()

        waitUntil(host, "the dialer") { shadowOf(host).peekNextStartedActivity() != null }
        val dial = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13700000001", dial.dataString)
    }

    @Test
    fun blankKeywordsAreRefused() {
        val host = search("  ")

        waitUntil(host, "the refusal") { ClientScreens.toast() == "搜索的关键词不能为空" }
        assertEquals(0, host.view<RecyclerView>(R.id.rv_source).adapter!!.itemCount)
    }

    @Test
    fun noMatchShowsTheEmptyState() {
        val host = search("查无此人")

        waitUntil(host, "the empty state") { host.view<View>(R.id.ll_content_empty).visibility == View.VISIBLE }
        assertEquals("暂无搜索结果", host.view<android.widget.TextView>(R.id.tv_empty_title).text.toString())
    }
}
