/*
 * Exercises the clue list host that startClueListForResult opens. It covers paging, the filter and
 * order screens, the bottom tabs, the outgoing-number setting and closing on an unknown tenant.
 * open() waits for a non-empty first page. names() pulls client names out of the joined row texts,
 * and destination() asks the NavController which fragment is current. Each test can therefore
 * assert both what is shown and where navigation stands. ClueRepository is called directly where a
 * test needs the stored value to compare with the screen.
 */
package com.fenlenex.hxxfapp.ui.client

import android.view.View
import android.widget.EditText
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.ui.client.ClientScreens.click
import com.fenlenex.hxxfapp.ui.client.ClientScreens.rows
import com.fenlenex.hxxfapp.ui.client.ClientScreens.texts
import com.fenlenex.hxxfapp.ui.client.ClientScreens.text
import com.fenlenex.hxxfapp.ui.client.ClientScreens.view
import com.fenlenex.hxxfapp.ui.client.ClientScreens.waitUntil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.repository.ClueRepository
import com.fenlenex.hxxfapp.model.bean.Result
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.StandIn

@RunWith(RobolectricTestRunner::class)
class ClueListTest {

    @Before
    fun signIn() = StandIn.signIn()

    private fun ClientActivity.list() = view<RecyclerView>(R.id.rv_content)

    /**
     * Null when there is no current destination, so an assertEquals against a fragment id then
     * fails instead of throwing.
     */
    private fun ClientActivity.destination() = Navigation.findNavController(this, R.id.nav_host_fragment).currentDestination?.id

    /** The clue list as the bridge opens it, its first page loaded. */
    private fun open(): ClientActivity {
        val host = ClientScreens.start { ClientActivity.startClueListForResult(it, 7005) }
        waitUntil(host, "the first page") { (host.list().adapter?.itemCount ?: 0) > 0 }
        return host
    }

    /** The client names the rows show, top to bottom. */
    private fun ClientActivity.names() = list().rows().map { Regex("客户姓名：(\\S+)").find(it)?.groupValues?.get(1) }

    @Test
    fun pagesEndWhenNoCluesFollow() {
        val host = open()
        val names = host.names()
        assertTrue(names.containsAll(listOf("刘女士", "赵先生")))

        // autoLoadMore asks for the next page as a pull-up would; since no further clues come, the
        // names must stay as they were.
        host.view<SmartRefreshLayout>(R.id.srl_page).autoLoadMore()

        // the footer tells the user nothing more follows
        val nothing = host.getString(com.scwang.smart.refresh.footer.classics.R.string.srl_footer_nothing)
        // texts collects only visible TextViews, so finding the footer's string means the footer
        // is actually shown.
        waitUntil(host, "the end of the list") { nothing in texts(host.view(R.id.srl_page)) }
        assertEquals(names, host.names())
    }

    @Test
    fun filterByIntentKeepsTheMatchingClues() {
        val host = open()

        host.click(R.id.tv_filter)
        assertEquals(R.id.clueFilterFragment, host.destination())
        val intents = host.view<RecyclerView>(R.id.rv_intent)
        // Position 2 is the third intent option; after confirming, the wait below expects exactly
        // one matching row.
        intents.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.tv_option).performClick()
        host.click(R.id.btnConfirm)

        assertEquals(R.id.clueListFragment, host.destination())
        waitUntil(host, "the filtered list") { host.names() == listOf("刘女士") }
        assertTrue(host.view<View>(R.id.tv_filter).isSelected)
    }

    @Test
    fun orderByClaimTimeAscendingPutsTheOldestFirst() {
        val host = open()
        assertNotEquals("刘女士", host.names().first())

        host.click(R.id.tv_order)
        assertEquals(R.id.clueOrderFragment, host.destination())
        // This is the same id as the list's RecyclerView; while the order fragment is shown, the
        // lookup lands on its options, and row 1 is the choice whose label tv_order shows
        // afterwards.
        host.view<RecyclerView>(R.id.rv_content).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        ClientScreens.settle(host)

        waitUntil(host, "the reordered list") { host.names().firstOrNull() == "刘女士" }
        assertEquals("领取时间从远到近", host.text(R.id.tv_order))
    }

    @Test
    fun statisticsTabIsNotOpenYet() {
        val host = open()

        host.click(R.id.ll_stat_tab)

        assertEquals("当前功能暂未没开放，敬请期待", ClientScreens.toast())
        assertEquals("线索", host.text(R.id.tv_title))
    }

    @Test
    fun outgoingNumberIsShownThenChanged() {
        // The current number is read before opening, so the test can pick a different one whatever
        // earlier runs stored.
        val current = runBlocking { (ClueRepository.getInstance().getOutgoingCall() as Result.Success).data.callPhone }
        val host = open()

        host.click(R.id.ll_setting_tab)
        waitUntil(host, "the outgoing number") { host.findViewById<View>(R.id.tvPhone)?.let { host.text(R.id.tvPhone) } == current }
        assertEquals("外呼设置", host.text(R.id.tv_title))

        host.click(R.id.llSetting)
        assertEquals(R.id.outgoingCallSettingFragment, host.destination())
        // Alternates between two numbers so the submitted one always differs from the current one.
        val newNumber = if (current == "13911112222") "13922223333" else "13911112222"
        host.view<EditText>(R.id.et_phone).setText(newNumber)
        host.click(R.id.btn_submit)

        waitUntil(host, "the list again") { host.destination() == R.id.clueListFragment }
        assertEquals("保存成功", ClientScreens.toast())
        waitUntil(host, "the new number") { host.findViewById<View>(R.id.tvPhone)?.let { host.text(R.id.tvPhone) } == newNumber }
    }

    @Test
    fun leftCompanyClosesTheHostWith511() {
        // With tenant id 9999 in preferences, the host raises a confirm dialog on start.
        // Confirming it finishes the host with errorCode 511 in the result.
        App.preferences.edit().putString("key_user_tenant_id", "9999").commit()
        val host = ClientScreens.start { ClientActivity.startClueListForResult(it, 7006) }

        ClientScreens.confirmDialog(host, R.id.btnConfirm)

        assertTrue(host.isFinishing)
        assertEquals("511", shadowOf(host).resultIntent.getStringExtra("errorCode"))
    }
}
