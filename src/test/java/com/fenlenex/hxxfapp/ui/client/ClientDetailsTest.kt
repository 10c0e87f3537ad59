/*
 * Tests the client-details screen of ClientActivity against the test server. Each test makes its
 * own client through ClueRepository and opens it with a JSON tag. It then taps call, SMS, copy,
 * deal status and delete, and confirms the dialog that follows. Results are checked both on screen
 * and by reading the client back from the repository. The last test opens a fixed id with a token
 * the server rejects and expects the screen to close with a 401.
 */
package com.fenlenex.hxxfapp.ui.client

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.repository.ClueRepository
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.MarkClueTaskParams
import com.fenlenex.hxxfapp.model.bean.Result
import com.fenlenex.hxxfapp.ui.client.ClientScreens.click
import com.fenlenex.hxxfapp.ui.client.ClientScreens.text
import com.fenlenex.hxxfapp.ui.client.ClientScreens.view
import com.fenlenex.hxxfapp.ui.client.ClientScreens.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.StandIn

@RunWith(RobolectricTestRunner::class)
class ClientDetailsTest {

    /**
     * The getter fetches the repository instance on every use.
     */
    private val repository get() = ClueRepository.getInstance()

    @Before
    fun signIn() = StandIn.signIn()

    /** A client of this test's own, with one follow-up, so deleting it leaves the seeded ones alone. */
    private fun newClient(name: String, phone: String): String = runBlocking {
        val params = MarkClueTaskParams(id = "", name = name, phone = phone, customerLevel = "B", followup = "第一次电话")
        (repository.markClueTask(params) as Result.Success).data.id.toString()
    }

    private fun open(id: String): ClientActivity {
        // The tag passed in comes back unchanged in the result intent's tag extra.
        val host = ClientScreens.start { ClientActivity.startClientDetailsForResult(it, id, "{\"from\":\"h5\"}", 7002) }
        waitUntil(host, "the client") { host.view<View>(R.id.nsv_content).visibility == View.VISIBLE }
        return host
    }

    private fun ClientActivity.started(): Intent {
        // The test waits for an intent, then takes it off the queue, so each call returns the next
        // one in order.
        waitUntil(this, "an app to be started") { shadowOf(this).peekNextStartedActivity() != null }
        return shadowOf(this).nextStartedActivity
    }

    private fun ClientActivity.confirm() = ClientScreens.confirmDialog(this, R.id.btn_message_dialog_confirm)

    @Test
    fun callSmsAndCopyUseTheClientsNumber() {
        val host = open(newClient("何先生", "13522223333"))
        assertEquals("何先生", host.text(R.id.tv_full_name))
        // The number is shown masked, with its middle four digits hidden: 13522223333 becomes
        // 135****3333.
        assertEquals("135****3333", host.text(R.id.tv_phone))
        assertEquals(View.GONE, host.view<View>(R.id.tv_client_age).visibility) // saved without an age

        host.click(R.id.iv_call)
        assertEquals("tel:13522223333", host.started().also { assertEquals(Intent.ACTION_DIAL, it.action) }.dataString)
        host.click(R.id.iv_sms)
        assertEquals("sms:13522223333", host.started().dataString)
        host.click(R.id.iv_copy_phone)
        val clipboard = host.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard gets the full number, not the masked one.
        waitUntil(host, "the copy") { clipboard.primaryClip?.getItemAt(0)?.text == "13522223333" }
    }

    @Test
    fun dealWonThenLostIsSavedAndShown() {
        val id = newClient("韩女士", "13533334444")
        val host = open(id)

        host.click(R.id.ll_operation_deal_success)
        host.confirm()
        waitUntil(host, "the won badge") { host.view<View>(R.id.iv_deal_success).isSelected }
        // The server stores a won deal as dealStatus 1.
        assertEquals(1, runBlocking { (repository.getClueDetails(id) as Result.Success).data.dealStatus })

        host.click(R.id.ll_operation_deal_fail)
        host.confirm()
        waitUntil(host, "the lost badge") { host.view<View>(R.id.iv_deal_failure).isSelected }
        // Marking the same client lost replaces the status with 2.
        assertEquals(2, runBlocking { (repository.getClueDetails(id) as Result.Success).data.dealStatus })
        assertEquals("{\"from\":\"h5\"}", shadowOf(host).resultIntent.getStringExtra("tag"))
    }

    @Test
    fun followUpThenTheClientAreDeleted() {
        val id = newClient("曹先生", "13544445555")
        val host = open(id)
        val records = host.view<RecyclerView>(R.id.lv_follow_up_records)
        // The single record is the first follow-up that newClient saved.
        assertEquals(1, records.adapter!!.itemCount)

        records.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_delete).performClick()
        host.confirm()
        waitUntil(host, "the empty follow-up list") { host.view<View>(R.id.ll_follow_up_list_empty).visibility == View.VISIBLE }
        // The server's list of follow-ups is empty too, not just the screen's.
        assertTrue(runBlocking { (repository.getClueDetails(id) as Result.Success).data.followUpInfos!!.isEmpty() })

        host.click(R.id.ll_operation_delete)
        host.confirm()
        waitUntil(host, "the host to close") { host.isFinishing }
        assertEquals("删除成功", ClientScreens.toast())
        // After the client is deleted, the host finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(host).resultCode)
        // Once deleted, the client can no longer be fetched.
        assertTrue(runBlocking { repository.getClueDetails(id) is Result.Error })
    }

    @Test
    fun expiredLoginClosesTheHostWith401() {
        // The token is written before the activity starts, so its very first request uses it.
        App.preferences.edit().putString("key_user_token", "no-such-token").commit()
        val host = ClientScreens.start { ClientActivity.startClientDetailsForResult(it, "3001", "", 7003) }

        ClientScreens.confirmDialog(host, R.id.btnConfirm)

        assertTrue(host.isFinishing)
        assertEquals("401", shadowOf(host).resultIntent.getStringExtra("errorCode"))
    }
}
