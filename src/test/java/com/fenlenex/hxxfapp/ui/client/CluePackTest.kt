/*
 * Covers claiming clue packs, both in the pack list and in the pack notification list that
 * ClientActivity's starters open. claim() finds the first row containing a title and taps that
 * row's status view. It then waits until the same position's text ends with the claimed status.
 * The tab tests then check that every row under a tab ends with that tab's status text.
 */
package com.fenlenex.hxxfapp.ui.client

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.ui.client.ClientScreens.rows
import com.fenlenex.hxxfapp.ui.client.ClientScreens.view
import com.fenlenex.hxxfapp.ui.client.ClientScreens.waitUntil
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.StandIn

@RunWith(RobolectricTestRunner::class)
class CluePackTest {

    @Before
    fun signIn() = StandIn.signIn()

    private fun ClientActivity.list() = view<RecyclerView>(R.id.rv_content)

    private fun ClientActivity.claim(title: String) {
        // indexOfFirst gives -1 when no row matches, and the holder lookup then fails at the
        // non-null assertion, so callers wait for the title first.
        val position = list().rows().indexOfFirst { title in it }
        list().findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.tv_status).performClick()
        // The row is re-read by its position, so this relies on the claim leaving the row where it
        // was.
        waitUntil(this, "the claim") { list().rows()[position].endsWith("已领取") }
    }

    @Test
    fun packIsClaimedAndTheTabsSortPacksByStatus() {
        val host = ClientScreens.start { ClientActivity.startCluePackListForResult(it, 7007) }
        waitUntil(host, "the claimable packs") { host.list().rows().any { "七月线索包" in it } }
        val tabs = host.view<TabLayout>(R.id.tabLayout)
        assertTrue(tabs.getTabAt(0)!!.text!!.startsWith("可领取("))

        host.claim("七月线索包")
        assertEquals("已成功领取1条线索", ClientScreens.toast())

        // Tabs are tapped through their views so the switch goes through TabLayout's own click
        // handling and reloads the list.
        tabs.getTabAt(1)!!.view.performClick()
        waitUntil(host, "the claimed packs") { host.list().rows().any { "七月线索包" in it } }
        assertTrue(host.list().rows().all { it.endsWith("已领取") })

        tabs.getTabAt(2)!!.view.performClick()
        waitUntil(host, "the expired packs") { host.list().rows().any { "四月线索包" in it } }
        assertTrue(host.list().rows().all { it.endsWith("已失效") })
    }

    @Test
    fun packIsClaimedFromItsNotification() {
        val host = ClientScreens.start { ClientActivity.startCluePackListNotiForResult(it, 7008) }
        waitUntil(host, "the notifications") { host.list().rows().any { "六月线索包已到账" in it } }

        host.claim("六月线索包已到账")

        assertEquals("已成功领取2条线索", ClientScreens.toast())
        assertTrue(host.list().rows().single { "四月线索包" in it }.endsWith("已失效"))
    }
}
