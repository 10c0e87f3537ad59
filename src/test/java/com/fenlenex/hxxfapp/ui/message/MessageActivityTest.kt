/*
 * Robolectric tests of the lead list screen, run against the local API server that StandIn starts
 * and that every test in the JVM shares. Each test creates its leads through the server's visitor
 * form endpoint. It then opens MessageActivity as a caller starts it and uses waitFor to poll the
 * main looper until the list, a dialog or the activity result shows the expected state. Leads pile
 * up in the shared server, so tests stay apart by member phone or by unique titles; 13900000002
 * never gets a lead.
 */
package com.fenlenex.hxxfapp.ui.message

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.ui.client.ClientActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.Hosts
import testsupport.StandIn
import testsupport.idleUntil
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MessageActivityTest {

    @Test
    fun leadsArePagedRefreshedAndLoadedMore() {
        // The nanoTime prefix keeps these titles apart from leads that other runs or tests left.
        // Sixteen leads is one more than the 15 rows the first page shows, so a load-more has one
        // row to fetch.
        val page = "页${System.nanoTime()}-"
        (1..16).forEach { leaveInfo("13900000000", "$page$it") }
        val list = open("13900000000")
        waitFor { list.titles().firstOrNull() == "${page}16" }
        assertEquals(15, list.rv().adapter!!.itemCount)

        list.findViewById<SmartRefreshLayout>(R.id.srl_page).autoLoadMore()
        waitFor { list.rv().adapter!!.itemCount > 15 }
        // titles() reads only attached rows, so position 15, where the oldest lead lands, must be
        // scrolled into view before its title can be found.
        list.rv().scrollToPosition(15)
        waitFor { "${page}1" in list.titles() }

        leaveInfo("13900000000", "${page}17")
        list.rv().scrollToPosition(0)
        // autoRefresh answers false while the layout cannot start a refresh, so waitFor calls it
        // again each round until it starts.
        waitFor { list.findViewById<SmartRefreshLayout>(R.id.srl_page).autoRefresh() } // once the load-more has settled
        waitFor { list.titles().firstOrNull() == "${page}17" }
        // The refresh replaces the 16 loaded rows with one fresh page, 15 of the 17 leads, so the
        // count drops back to 15.
        assertEquals(15, list.rv().adapter!!.itemCount)
    }

    @Test
    fun transferOpensMarkClueAndMarksTheRowOnReturn() {
        // leaveInfo's member phone matches the one open() signs in by default; the phone argument
        // is the visitor's number, which the marking form should receive as defaultPhone.
        val id = leaveInfo("13800000001", "转办页", phone = "13611112222")
        val list = open()
        waitFor { list.titles().firstOrNull() == "转办页" }

        // open() has just used the launch guard, so without this wait the click's start would fall
        // within the same second and be ignored.
        Hosts.pastLaunchGuard()
        list.row(0).findViewById<Button>(R.id.btn_transform).performClick()
        val markClue = shadowOf(list).nextStartedActivity
        assertEquals(ClientActivity::class.java.name, markClue.component!!.className)
        assertEquals(0, markClue.getIntExtra("type", -1))
        assertEquals(id, markClue.getStringExtra("customerLeaveInfoId"))
        assertEquals("13611112222", markClue.getStringExtra("defaultPhone"))
        // Hands back an OK result whose tag is the lead id; the assertions below expect the row to
        // switch to its transferred state.
        shadowOf(list).receiveResult(markClue, Activity.RESULT_OK, Intent().putExtra("tag", id).putExtra("extra", "3001"))

        waitFor { !list.row(0).findViewById<Button>(R.id.btn_transform).isEnabled }
        assertEquals("已转办", list.row(0).findViewById<Button>(R.id.btn_transform).text.toString())
        assertEquals(View.VISIBLE, list.row(0).findViewById<View>(R.id.btn_view).visibility)
    }

    @Test
    fun transformedLeadOpensItsClient() {
        val id = leaveInfo("13800000001", "已成客户页", phone = "13633334444")
        // Signing in first fills key_user_token, which this request needs. Saving a client with
        // customerLeaveInfoId links the new client to the lead before the list loads.
        StandIn.signIn()
        val client = standIn("api/popularize/member/customer/v2/save", "customerLeaveInfoId" to id, "name" to "留资客户",
            "phone" to "13633334444", token = App.preferences.getString("key_user_token", null))
        val list = open()
        waitFor { list.titles().firstOrNull() == "已成客户页" }

        Hosts.pastLaunchGuard()
        list.row(0).findViewById<Button>(R.id.btn_view).performClick()

        val details = shadowOf(list).nextStartedActivity
        assertEquals(1, details.getIntExtra("type", -1))
        assertEquals(client.getAsJsonObject("data")["id"].asString, details.getStringExtra("id"))
    }

    @Test
    fun callDialsTheLeadAndRecordsTheCall() {
        val id = leaveInfo("13800000001", "拨打页", phone = "13655556666")
        val list = open()
        waitFor { list.titles().firstOrNull() == "拨打页" }

        list.row(0).findViewById<Button>(R.id.btn_call).performClick()

        val dial = shadowOf(list).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13655556666", dial.dataString)
        val token = App.preferences.getString("key_user_token", null)
        // The call is recorded asynchronously, so this polls the lead list until the lead's status
        // reads 1; leaveInfo creates it with status 0.
        waitFor { standIn("api/popularize/customer_leave_info_list", "size" to "15", token = token).getAsJsonArray("data")
            .map { it.asJsonObject }.first { it["id"].asString == id }["status"].asInt == 1 }
    }

    @Test
    fun noLeadsShowsTheEmptyStateAndLeavingHandsBackThePageTag() {
        val list = open("13900000002")
        waitFor { list.findViewById<View>(R.id.ll_empty).visibility == View.VISIBLE }
        assertEquals("暂无内容", list.findViewById<TextView>(R.id.tv_empty).text.toString())
        assertEquals(View.GONE, list.findViewById<View>(R.id.btn_refresh).visibility)

        list.findViewById<Toolbar>(R.id.toolbar).getChildAt(0).performClick() // navigation (back) button

        assertEquals("200", shadowOf(list).resultIntent.getStringExtra("errorCode"))
        assertEquals("{\"msgId\":7}", shadowOf(list).resultIntent.getStringExtra("tag"))
    }

    @Test
    fun offlineShowsNoNetworkWithARefreshButton() {
        val cm = App.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Marks the default network inactive before the screen opens, so its first load finds no
        // network.
        shadowOf(cm).setDefaultNetworkActive(false)
        val list = open("13900000002")

        waitFor { list.findViewById<TextView>(R.id.tv_empty).text.toString() == "暂无网络" }
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.btn_refresh).visibility)
    }

    @Test
    fun expiredLoginEndsTheListWith401() {
        StandIn.signIn()
        // signIn wrote the tenant keys, and this overwrites only the token with one the server
        // does not know. open(signIn = false) keeps that token, so the first list request fails
        // with 401.
        App.preferences.edit().putString("key_user_token", "expired-token").commit()
        val list = open(signIn = false)

        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvTitle)?.text?.toString() == "登录状态已失效" }
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnConfirm).performClick()

        assertEquals("401", shadowOf(list).resultIntent.getStringExtra("errorCode"))
        assertTrue(list.isFinishing)
    }

    /** Opens the list as MainActivity's showKeepInfoListView does. */
    private fun open(phone: String = "13800000001", signIn: Boolean = true): MessageActivity {
        // Writes the seeded member's token and tenant into App.preferences before the screen makes
        // its requests.
        if (signIn) StandIn.signIn(phone)
        // A bare activity acts as caller, and the intent it starts builds MessageActivity below
        // with start()'s extras.
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // start() is ignored within a second of the previous launch, so wait past the guard first.
        Hosts.pastLaunchGuard()
        MessageActivity.start(caller, "{\"msgId\":7}", 8)
        return Robolectric.buildActivity(MessageActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
    }

    private fun MessageActivity.rv() = findViewById<RecyclerView>(R.id.rv_content)

    private fun MessageActivity.row(position: Int) = rv().findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Child order need not match adapter order, so rows are sorted by position; rows that are not
     * attached are left out.
     */
    private fun MessageActivity.titles() = rv().let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
        .sortedBy { rv().getChildAdapterPosition(it) }.map { it.findViewById<TextView>(R.id.tv_title).text.toString() }

    /**
     * Each round moves the main looper's clock 100 ms, so posted delays also elapse; it fails
     * after 8 s of wall time by default.
     */
    private fun waitFor(timeoutMs: Long = 8000, condition: () -> Boolean) =
        idleUntil(timeoutMs = timeoutMs, step = Duration.ofMillis(100), done = condition)

    /** A visitor leaves a form on the member's shared page; answers the new lead's id. */
    private fun leaveInfo(memberPhone: String, title: String, phone: String = "13600009999") =
        standIn("visitor/leave_info", "memberPhone" to memberPhone, "pageTitle" to title, "phone" to phone)
            .getAsJsonObject("data")["id"].asString

    /**
     * Posts a form-encoded request to the server and parses its JSON answer; the token, when
     * given, goes into Authorization unchanged.
     */
    private fun standIn(path: String, vararg form: Pair<String, String>, token: String? = null): JsonObject {
        val connection = URL(StandIn.baseUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        token?.let { connection.setRequestProperty("Authorization", it) }
        connection.outputStream.use { out ->
            out.write(form.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }.toByteArray())
        }
        return JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject
    }

}
