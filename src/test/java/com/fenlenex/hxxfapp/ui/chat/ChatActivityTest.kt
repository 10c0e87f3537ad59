package com.fenlenex.hxxfapp.ui.chat

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.repository.ChatRepository
import app.ui.dialog.MessageDialog
import cn.jpush.android.api.CustomMessage
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.services.push.PushMessageReceiver
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.Hosts
import testsupport.StandIn
import testsupport.idleUntil
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import java.util.concurrent.atomic.AtomicLong

@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {

    /**
     * Set by open and read by closeChat; it stays null if a test fails before opening the chat,
     * and the safe calls then skip teardown.
     */
    private var controller: ActivityController<ChatActivity>? = null

    @After
    fun closeChat() {
        controller?.pause()?.stop()?.destroy() // stops the poll timer
    }

    @Test
    fun openingAChatShowsTheCustomerAndTheLastTenMessages() {
        val (relation, cus) = newConversation()
        (1..12).forEach { visitorSays(relation, cus, "第${it}条") }
        val chat = open(relation, cus)

        // Twelve messages exist but only ten arrive, because the first page holds ten.
        waitFor { chat.list().adapter!!.itemCount == 10 }
        assertEquals("访客", chat.findViewById<TextView>(R.id.tv_name).text.toString())
        // The newest message must be the last visible row, so the list runs oldest at the top and
        // newest at the bottom.
        waitFor { chat.shown().lastOrNull() == "第12条" }
    }

    @Test
    fun loadingOlderMessagesAddsThemAboveTheFirstPage() {
        val (relation, cus) = newConversation()
        (1..12).forEach { visitorSays(relation, cus, "第${it}条") }
        val chat = open(relation, cus)
        waitFor { chat.list().adapter!!.itemCount == 10 }

        // The drag goes down from near the list's top edge, which this layout treats as load-more
        // and not as refresh.
        chat.pullDownAtTheTop()

        // 10 + 2 = 12 shows the second page brought in only the two oldest messages.
        waitFor { chat.list().adapter!!.itemCount == 12 }
        // Only laid-out children are read by shown(), so the list is scrolled to make the oldest
        // row a child view.
        chat.list().scrollToPosition(0)
        waitFor { chat.shown().firstOrNull() == "第1条" }
    }

    @Test
    fun sendButtonShowsOnlyWhileThereIsInput() {
        val (relation, cus) = newConversation()
        visitorSays(relation, cus, "你好")
        val chat = open(relation, cus)
        val send = chat.findViewById<Button>(R.id.btn_send)

        // With an empty box the button is hidden at once, with no wait.
        assertEquals(View.GONE, send.visibility)
        chat.findViewById<EditText>(R.id.et_content).setText("在的")
        assertEquals(View.VISIBLE, send.visibility)
        chat.findViewById<EditText>(R.id.et_content).setText("")
        assertEquals(View.GONE, send.visibility)
    }

    @Test
    fun sentTextShowsAsSendingThenAsSentAndUnread() {
        val (relation, cus) = newConversation()
        visitorSays(relation, cus, "你好")
        val chat = open(relation, cus)
        waitFor { chat.shown() == listOf("你好") }

        chat.findViewById<EditText>(R.id.et_content).setText("周末见")
        chat.findViewById<Button>(R.id.btn_send).performClick()
        val fragment = chat.chatFragment()
        // Tasks are run one at a time until the new item joins the single existing one, so the
        // queued state is seen before the server answers.
        while (fragment.chatItems.size == 1) shadowOf(Looper.getMainLooper()).runOneTask() // the send action, not the answer
        // Measuring and laying out by hand binds the new item to a child view, so row() can find
        // it.
        chat.list().run { measure(exactly(width), exactly(height)); layout(left, top, right, bottom) }

        assertEquals(View.VISIBLE, chat.row("周末见")!!.findViewById<View>(R.id.iv_send_state).visibility) // queued: spinner
        assertEquals(View.INVISIBLE, chat.row("周末见")!!.findViewById<View>(R.id.tv_read_state).visibility)
        // The box is cleared as soon as the message is queued, before any answer comes back.
        assertEquals("", chat.findViewById<EditText>(R.id.et_content).text.toString())
        // Once the answer arrives the row shows the unread label and the spinner goes away.
        waitFor { chat.row("周末见")?.findViewById<TextView>(R.id.tv_read_state)?.text?.toString() == "未读" }
        assertEquals(View.GONE, chat.row("周末见")!!.findViewById<View>(R.id.iv_send_state).visibility)
    }

    @Test
    fun textTheServerRefusesIsMarkedFailed() {
        val (relation, cus) = newConversation() // no conversation on the server: the send answers 404
        val chat = open(relation, cus)
        // Typing waits until the opening load finishes and its dialog is gone.
        waitFor { chat.chatFragment().loadingDialog == null }

        chat.findViewById<EditText>(R.id.et_content).setText("有人吗")
        chat.findViewById<Button>(R.id.btn_send).performClick()

        // sendState 2 is the failed state, which the row shows by making the send-state icon
        // visible again.
        waitFor { chat.chatFragment().chatItems.lastOrNull()?.sendState == 2 }
        waitFor { chat.row("有人吗")?.findViewById<View>(R.id.iv_send_state)?.visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, chat.row("有人吗")!!.findViewById<View>(R.id.tv_read_state).visibility)
    }

    @Test
    fun ownMessagesShowWhetherTheCustomerHasReadThem() {
        val (relation, cus) = newConversation()
        StandIn.signIn()
        visitorSays(relation, cus, "在吗")
        // The message is sent through the repository as the signed-in user, so it exists on the
        // server before the chat opens.
        runBlocking { ChatRepository.getInstance().getChatContent("我在", "$relation", "$cus", "text") }
        visitorSays(relation, cus, "好的") // the visitor's page reads what was sent before
        runBlocking { ChatRepository.getInstance().getChatContent("稍等", "$relation", "$cus", "text") }
        val chat = open(relation, cus)

        waitFor { chat.row("稍等") != null }
        // The first reply counts as read because the visitor wrote again after it. The second has
        // nothing after it and stays unread.
        assertEquals("已读", chat.row("我在")!!.findViewById<TextView>(R.id.tv_read_state).text.toString())
        assertEquals("未读", chat.row("稍等")!!.findViewById<TextView>(R.id.tv_read_state).text.toString())
    }

    @Test
    fun tappingAPhoneNumberDialsAndTappingALinkOpensTheBrowser() {
        val (relation, cus) = newConversation()
        visitorSays(relation, cus, "电话13812345678，官网www.example.com")
        val chat = open(relation, cus)
        waitFor { chat.row("电话13812345678，官网www.example.com") != null }
        val content = chat.row("电话13812345678，官网www.example.com")!!.findViewById<TextView>(R.id.tv_content)
        val text = content.text as Spanned
        // Finds the clickable span whose text equals the given part and clicks it. It throws if no
        // span matches exactly.
        fun tap(part: String) = text.getSpans(0, text.length, ClickableSpan::class.java)
            .first { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() == part }.onClick(content)

        tap("13812345678")
        // nextStartedActivity takes the intent off the queue, so the second tap's intent is read
        // next.
        val dial = shadowOf(chat).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13812345678", dial.dataString)
        tap("www.example.com")
        val browse = shadowOf(chat).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browse.action)
        // A link written without a scheme is opened with https.
        assertEquals("https://www.example.com", browse.dataString)
    }

    @Test
    fun reviewAccountReportsTheConversation() {
        val (relation, cus) = newConversation()
        // The visitor's memberPhone matches the phone this chat is opened with, and the test
        // depends on that match for the report action.
        visitorSays(relation, cus, "违规内容", memberPhone = "13900000000")
        val chat = open(relation, cus, phone = "13900000000")
        waitFor { chat.shown() == listOf("违规内容") }

        val toolbar = chat.findViewById<Toolbar>(R.id.tb_toolbar)
        // The menu item is added only after loading, so the test waits for it before using it.
        waitFor { toolbar.menu.findItem(R.id.menu_report) != null }
        toolbar.menu.performIdentifierAction(R.id.menu_report, 0)
        // The report asks for confirmation first, in a MessageDialog.
        val confirm = ShadowDialog.getLatestDialog() as MessageDialog
        confirm.findViewById<Button>(R.id.btn_message_dialog_confirm).performClick()

        waitFor { ShadowToast.getTextOfLatestToast() == "举报成功，如该用户发送违规内容属实，会将该账号进行封禁" }
    }

    @Test
    fun newMessagesAppearOnPolling() {
        val (relation, cus) = newConversation()
        visitorSays(relation, cus, "第一句")
        val chat = open(relation, cus)
        waitFor { chat.shown() == listOf("第一句") }

        visitorSays(relation, cus, "第二句")

        waitFor { chat.shown() == listOf("第一句", "第二句") } // the first poll runs 1 s after the first page
    }

    @Test
    fun pushForThisConversationFetchesTheNewMessages() {
        val (relation, cus) = newConversation()
        visitorSays(relation, cus, "第一句")
        val chat = open(relation, cus)
        waitFor { chat.shown() == listOf("第一句") }
        Thread.sleep(2100) // past the first poll (1 s) and its 1 s throttle; the next poll is 10 s later
        visitorSays(relation, cus, "推送来的")

        // The receiver gets a JSON extra whose code and ids match this conversation, the same as a
        // real push would carry.
        PushMessageReceiver().onMessage(chat, CustomMessage().apply {
            contentType = "JSON"
            extra = """{"code":"jt_im_app_im_inform_update","data":{"cusMemberId":"$cus","msgRelationId":"$relation","tenantId":"1001"}}"""
        })

        // The 3 s limit is short of the 10 s poll interval, so the message must come from the
        // push.
        waitFor(3000) { chat.shown() == listOf("第一句", "推送来的") }
    }

    @Test
    fun expiredLoginEndsTheChatWith401() {
        val (relation, cus) = newConversation()
        StandIn.signIn()
        // The token is replaced after signing in, and open is told not to sign in again, so the
        // request carries this token.
        App.preferences.edit().putString("key_user_token", "expired-token").commit()
        val chat = open(relation, cus, signIn = false)

        confirmAlert(chat, "登录状态已失效")

        // The 401 is passed back to the caller through the errorCode extra of the result intent.
        assertEquals("401", shadowOf(chat).resultIntent.getStringExtra("errorCode"))
        assertTrue(chat.isFinishing)
    }

    @Test
    fun serverRestartingWhileSendingEndsTheChatWith401() {
        val (relation, cus) = newConversation()
        visitorSays(relation, cus, "你好")
        val chat = open(relation, cus)
        waitFor { chat.shown() == listOf("你好") }
        standIn("stand-in/restarting", "on" to "true")
        // The finally block turns the restarting state off even when an assertion fails, so later
        // tests get a normal server.
        try {
            chat.findViewById<EditText>(R.id.et_content).setText("在的")
            chat.findViewById<Button>(R.id.btn_send).performClick()

            confirmAlert(chat, "登录状态已失效")
        } finally {
            standIn("stand-in/restarting", "on" to "false")
        }

        assertEquals("401", shadowOf(chat).resultIntent.getStringExtra("errorCode"))
    }

    @Test
    fun leftCompanyEndsTheChatWith511() {
        val (relation, cus) = newConversation()
        StandIn.signIn("13900000002")
        App.preferences.edit().putString("key_user_tenant_id", "1001").commit() // a company this member has left
        val chat = open(relation, cus, signIn = false)

        confirmAlert(chat, "温馨提示")

        assertEquals("511", shadowOf(chat).resultIntent.getStringExtra("errorCode"))
        // With the 511 error the result code is RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chat).resultCode)
    }

    /** Opens the chat as MainActivity's showIMChatView does, the moderation warning already seen. */
    private fun open(relation: Long, cus: Long, phone: String = "13800000001", signIn: Boolean = true): ChatActivity {
        // Signing in before the preferences are written keeps the caller's token and tenant
        // changes.
        if (signIn) StandIn.signIn(phone)
        // The warning flag is set in advance so that no warning dialog covers the chat.
        App.preferences.edit().putBoolean("key_im_control_warning_shown", true).commit()
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        Hosts.pastLaunchGuard()
        // The activity is started through its own start method, so the intent carries exactly the
        // extras start puts in.
        ChatActivity.start(caller, "$relation", "$cus", "访客", "", "", 7)
        // The started intent is taken from the caller and used to build the real activity under a
        // controller.
        controller = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(caller).nextStartedActivity).setup()
        return controller!!.get()
    }

    private fun confirmAlert(chat: ChatActivity, title: String) {
        // Only the latest dialog is checked, so an alert that another dialog covers is not found.
        waitFor { (ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvTitle))?.text?.toString() == title }
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnConfirm).performClick()
    }

    private fun ChatActivity.chatFragment() =
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.first() as ChatFragment

    private fun ChatActivity.list() = findViewById<RecyclerView>(R.id.rv_content)

    /**
     * Only the children the RecyclerView has laid out are returned, sorted by adapter position,
     * because child order can differ from list order.
     */
    private fun ChatActivity.rows() = list().let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
        .sortedBy { list().getChildAdapterPosition(it) }

    private fun ChatActivity.shown() = rows().map { it.findViewById<TextView>(R.id.tv_content).text.toString() }

    private fun ChatActivity.row(text: String) = rows().firstOrNull { it.findViewById<TextView>(R.id.tv_content).text.toString() == text }

    /** The user's finger pulls the messages down from their top (the flipped refresh layout's load-more). */
    private fun ChatActivity.pullDownAtTheTop() {
        val refresh = findViewById<View>(R.id.srl_chat)
        // The start point is in window coordinates: the parent's window position plus the layout's
        // top, plus 10 px inside it, at its horizontal centre.
        val at = IntArray(2).also { (refresh.parent as View).getLocationInWindow(it) }
        val x = at[0] + refresh.width / 2f
        val y = at[1] + refresh.top + 10f
        val down = SystemClock.uptimeMillis()
        // Each step moves 20 px down and 16 ms later, all from one down time. Twenty moves give a
        // 400 px drag over 320 ms.
        fun touch(action: Int, step: Int) =
            window.decorView.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16L, action, x, y + step * 20f, 0))
        touch(MotionEvent.ACTION_DOWN, 0)
        (1..20).forEach { touch(MotionEvent.ACTION_MOVE, it) }
        // The finger lifts at the last move's position, so the gesture ends without a jump.
        touch(MotionEvent.ACTION_UP, 20)
    }

    private fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)

    /**
     * The condition is handed to idleUntil with a 100 ms step and an 8 s limit unless one is
     * given.
     */
    private fun waitFor(timeoutMs: Long = 8000, condition: () -> Boolean) =
        idleUntil(timeoutMs = timeoutMs, step = Duration.ofMillis(100), done = condition)

    /**
     * Each call gives a new relation id and a customer id 500,000 above it. If the clock ends in
     * 123456 the first pair is (123456001, 123956001).
     */
    private fun newConversation() = ids.incrementAndGet().let { it to it + 500_000 }

    /** The customer writes from the visitor's page. */
    private fun visitorSays(relation: Long, cus: Long, text: String, memberPhone: String = "13800000001") =
        standIn("visitor/im_message_send", "msgRelationId" to "$relation", "cusMemberId" to "$cus", "content" to text,
            "cusMemberName" to "访客", "memberPhone" to memberPhone)

    /**
     * Posts a form to the test server and returns its JSON answer. Values are percent-encoded as
     * UTF-8 and keys are sent as given.
     */
    private fun standIn(path: String, vararg form: Pair<String, String>): JsonObject {
        val connection = URL(StandIn.baseUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.outputStream.use { out ->
            out.write(form.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }.toByteArray())
        }
        // The answer must be a JSON object, or asJsonObject throws.
        return JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject
    }

    companion object {
        /**
         * The counter starts from the clock, so runs begun at different times use different ids.
         * It is shared by all tests in the JVM.
         */
        private val ids = AtomicLong(System.currentTimeMillis() % 1_000_000 * 1000)
    }
}
