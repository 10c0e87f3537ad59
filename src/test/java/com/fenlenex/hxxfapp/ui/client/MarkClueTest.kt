/*
 * Drives the mark-clue form that startMarkClueTaskForResult opens. A blank id gives the add form,
 * a client's id the edit form, and a clue id the marking form with sign status. Tests fill fields
 * with type(), tap tags and submit. saved() waits for the host to finish, checks the toast,
 * RESULT_OK and the errorCode and tag extras, and returns the id from the extra extra. fetch()
 * reads the record back from ClueRepository, so each test checks what was stored and not only what
 * was shown.
 */
package com.fenlenex.hxxfapp.ui.client

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.repository.ClueRepository
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.ClientResult
import com.fenlenex.hxxfapp.model.bean.MarkClueTaskParams
import com.fenlenex.hxxfapp.model.bean.Result
import com.fenlenex.hxxfapp.ui.client.ClientScreens.click
import com.fenlenex.hxxfapp.ui.client.ClientScreens.text
import com.fenlenex.hxxfapp.ui.client.ClientScreens.view
import com.fenlenex.hxxfapp.ui.client.ClientScreens.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.StandIn

@RunWith(RobolectricTestRunner::class)
class MarkClueTest {

    private val repository get() = ClueRepository.getInstance()

    @Before
    fun signIn() = StandIn.signIn()

    /**
     * Casts straight to Result.Success, so a failed lookup throws and fails the test there.
     */
    private fun fetch(id: String): ClientResult = runBlocking { (repository.getClueDetails(id) as Result.Success).data }

    /** The form as the left-messages and the H5 page open it: a blank id adds a client, a known one edits it. */
    private fun open(id: String): ClientActivity {
        // The tag JSON must come back unchanged in the result's tag extra, as saved() checks. The
        // empty string and request code 7010 are only passed through.
        val host = ClientScreens.start { ClientActivity.startMarkClueTaskForResult(it, id, "{\"page\":\"clients\"}", "", 7010) }
        // Waits for any title, since its text differs by mode and each test asserts its own.
        waitUntil(host, "the form") { host.text(R.id.tv_title).isNotEmpty() }
        return host
    }

    private fun ClientActivity.type(id: Int, text: String) = view<EditText>(id).setText(text)

    private fun ClientActivity.saved(): String {
        // isFinishing turns true only once the save has been answered; the checks below then read
        // the finished host's result.
        waitUntil(this, "the save") { isFinishing }
        assertEquals("保存成功", ClientScreens.toast())
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
        val result = shadowOf(this).resultIntent
        assertEquals("200", result.getStringExtra("errorCode"))
        assertEquals("{\"page\":\"clients\"}", result.getStringExtra("tag"))
        return result.getStringExtra("extra")!!
    }

    @Test
    fun newClientIsAddedAndItsIdHandedBack() {
        val host = open("")
        assertEquals("添加客户", host.text(R.id.tv_title))

        host.type(R.id.et_name, "卫女士")
        host.type(R.id.et_phone, "13566667777")
        host.click(R.id.tag_level_a)
        // the picked tag keeps its size: the others in its row stay there to be picked
        assertTrue(host.view<View>(R.id.tag_level_b).width > 0 && host.view<View>(R.id.tag_level_c).width > 0)
        host.click(R.id.btn_submit)

        val client = fetch(host.saved())
        assertEquals("卫女士", client.name)
        assertEquals("13566667777", client.phone)
        assertEquals("A", client.customerLevel)
    }

    @Test
    fun emptyOrShortPhoneAndMissingLevelAreRefused() {
        val host = open("")

        host.click(R.id.btn_submit)
        // toast() returns only the latest toast, so each refusal is awaited before the next
        // change. The order is empty phone, then a seven-digit one, then a full number still
        // without a level.
        waitUntil(host, "the empty phone refusal") { ClientScreens.toast() == "电话不能为空" }
        host.type(R.id.et_phone, "1356666")
        host.click(R.id.btn_submit)
        waitUntil(host, "the short phone refusal") { ClientScreens.toast() == "请输入正确的手机号码" }
        host.type(R.id.et_phone, "13566668888")
        host.click(R.id.btn_submit)
        waitUntil(host, "the level refusal") { ClientScreens.toast() == "请先选择客户等级" }

        assertFalse(host.isFinishing)
    }

    @Test
    fun existingClientIsEdited() {
        // Created through the repository with a blank id, which adds a new client, so the form
        // then opens on a known record.
        val id = runBlocking {
            val params = MarkClueTaskParams(id = "", name = "蒋先生", phone = "13577778888", customerLevel = "C")
            (repository.markClueTask(params) as Result.Success).data.id.toString()
        }
        val host = open(id)
        waitUntil(host, "the client's data") { host.text(R.id.et_name) == "蒋先生" }
        assertEquals("编辑客户", host.text(R.id.tv_title))

        host.type(R.id.et_name, "蒋志明")
        host.click(R.id.tag_level_b)
        host.click(R.id.btn_submit)

        assertEquals(id, host.saved())
        assertEquals("蒋志明", fetch(id).name)
        assertEquals("B", fetch(id).customerLevel)
    }

    @Test
    fun clueIsMarkedNotInterestedWithAReason() {
        // 赵先生: a virtual-number (AXB) clue nobody has marked yet
        val host = open("3003")
        waitUntil(host, "the clue's form") { host.text(R.id.tv_title) == "标记线索" }
        assertEquals(View.VISIBLE, host.view<View>(R.id.ll_sign_status).visibility)

        host.click(R.id.tag_sign_not_interested)
        // Not interested opens a dialog holding the reasons list, so the list is looked up in that
        // dialog, not in the activity.
        val reasons = ClientScreens.dialog()!!.findViewById<RecyclerView>(R.id.DRS_RV_REASONS)
        waitUntil(host, "the reasons") { reasons.findViewHolderForAdapterPosition(1) != null }
        reasons.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitUntil(host, "the reason") { host.text(R.id.tv_reason) == "原因：已购买其他产品" }
        host.click(R.id.tag_wechat_multiple)
        host.click(R.id.tag_connect_no)
        host.type(R.id.et_clue_record, "客户表示暂不考虑")
        host.click(R.id.btn_submit)

        host.saved()
        val clue = fetch("3003")
        // These are the stored values for the not-interested and not-connected tags picked above;
        // the reason goes to signStatusRemark and the note to the first follow-up.
        assertEquals(2, clue.signStatus)
        assertEquals("已购买其他产品", clue.signStatusRemark)
        assertEquals(0, clue.isConnect)
        assertEquals("客户表示暂不考虑", clue.followUpInfos!!.first().followUp)
        assertEquals("13700000003", clue.phone) // the virtual number, as the form sent it back, is not stored
    }
}
