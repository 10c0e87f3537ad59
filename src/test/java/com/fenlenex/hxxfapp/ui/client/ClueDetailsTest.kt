/*
 * Opens the details of clue id 3002 and waits until the content scroll view is visible. It then
 * checks the phone field, the hidden intent-unknown marker, the single channel-source row with its
 * keywords and the empty follow-up state. Last, it checks that tapping the call icon starts an
 * ACTION_DIAL intent for that phone.
 */
package com.fenlenex.hxxfapp.ui.client

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.ui.client.ClientScreens.click
import com.fenlenex.hxxfapp.ui.client.ClientScreens.rows
import com.fenlenex.hxxfapp.ui.client.ClientScreens.text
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
class ClueDetailsTest {

    @Before
    fun signIn() = StandIn.signIn()

    @Test
    fun clueShowsItsChannelAndIsCalled() {
        // 刘女士: a cloud-synced clue from a claimed pack, intent unconfirmed, found through 百度推广
        val host = ClientScreens.start { ClientActivity.startClueDetailsForResult(it, "3002", "{}", 7004) }
        // The content view stays hidden until the details load, so its visibility is the signal
        // that the fields below are filled.
        waitUntil(host, "the clue") { host.view<View>(R.id.nsv_content).visibility == View.VISIBLE }

        assertEquals("13700000002", host.text(R.id.tv_phone))
        assertEquals(View.GONE, host.view<View>(R.id.tv_intent_unknown).visibility)
        assertTrue(host.view<RecyclerView>(R.id.rv_channel_sources).rows().single().contains("关键词：装修、报价"))
        assertEquals(View.VISIBLE, host.view<View>(R.id.ll_follow_up_empty).visibility)

        host.click(R.id.iv_call)
        waitUntil(host, "the dialer") { shadowOf(host).peekNextStartedActivity() != null }
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it
        // with nextStartedActivity.
        assertEquals(Intent.ACTION_DIAL, shadowOf(host).peekNextStartedActivity().action)
        assertEquals("tel:13700000002", shadowOf(host).nextStartedActivity.dataString)
    }
}
