/*
 * These Robolectric tests cover MainActivity. Each test builds a fresh activity in @Before and
 * reaches the page's WebView as the first child of fl_web_container, along with the
 * WebInterfaceBridge registered under MainActivity.JS_INTERFACE. Tests call bridge methods as the
 * page would, answer permission requests and activity results by hand, write push preferences or
 * call the push receiver, and then idle the main looper through waitFor. Outcomes are read from
 * the WebView's last loaded URL or last evaluated script, from shown dialogs, or from
 * App.preferences and HtmlCacheRepository.
 */
package com.fenlenex.hxxfapp.ui.main

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.edit
import app.repository.HtmlCacheRepository
import app.ui.dialog.CompanySwitchDialog
import app.ui.dialog.LoadingDialog
import app.ui.version.H5VersionViewModel
import app.ui.version.WebInterfaceBridge
import cn.jpush.android.api.NotificationMessage
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.CheckLiveStatus
import com.fenlenex.hxxfapp.model.bean.Result
import com.fenlenex.hxxfapp.services.push.PushMessageReceiver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import testsupport.StandIn
import testsupport.idleUntil
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    /**
     * This is looked up on each use. The cast fails if the container's first child is not a
     * WebView.
     */
    private val webView get() = activity.findViewById<FrameLayout>(R.id.fl_web_container).getChildAt(0) as WebView
    private val web: ShadowWebView get() = shadowOf(webView)
    /**
     * Casting to WebInterfaceBridge lets tests call the page's bridge methods directly.
     */
    private val page get() = web.getJavascriptInterface(MainActivity.JS_INTERFACE) as WebInterfaceBridge

    @Before
    fun start() {
        // The value is discarded, so the line matters only for what reading it triggers, and it
        // runs before setup() starts the activity.
        StandIn.baseUrl
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** Idles the main looper until [done] holds (IO work runs on other threads). */
    private fun waitFor(done: () -> Boolean) = idleUntil(timeoutMs = 10_000, step = Duration.ofMillis(50), done = done)

    /**
     * token defaults to the member's real one, and unknownTokenReachesThePagesNoAuthority passes
     * another.
     */
    private fun login(phone: String = "13800000001", token: String = StandIn.member(phone).token) {
        val member = StandIn.member(phone)
        page.onLogin(member.phone, token, member.tenantId, member.tenantName, member.userId, "1")
    }

    @Test
    fun loadsTheServersPageAndStoresThePagesLoginWhoseTokenLaterRequestsCarry() {
        assertEquals(StandIn.baseUrl + "h5/index.html", web.lastLoadedUrl)

        login()

        // The token is checked without waiting, so onLogin stores it before returning.
        assertEquals(StandIn.member().token, App.preferences.getString("key_user_token", null))
        // the guide tasks are fetched with that token and shown
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.taskProgressText) != null }
    }

    @Test
    fun unknownTokenReachesThePagesNoAuthority() {
        login(token = "no-such-token")

        // The whole evaluated script must equal noAuthorityUrl(), not just contain it.
        waitFor { web.lastEvaluatedJavascript == WebInterfaceBridge.noAuthorityUrl() }
    }

    @Test
    fun newerApkOnTheServerIsOffered() {
        val request = shadowOf(activity).lastRequestedPermission
        // The activity's start-up permission request is answered with every permission granted,
        // after which the update dialog shows 1.8.6.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })

        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_dialog_update_version)?.text?.contains("1.8.6") == true }
    }

    @Test
    fun h5PackageIsDownloadedUnzippedAndLoaded() {
        waitFor { web.lastLoadedUrl?.startsWith("file:") == true }

        // The loaded file: URL points at the unpacked page, which must contain onLogin. h5_version
        // records 1.7.04.
        assertTrue(File(Uri.parse(web.lastLoadedUrl).path!!).readText().contains("onLogin"))
        assertEquals("1.7.04", App.preferences.getString("h5_version", null))
    }

    @Test
    fun pickedPhotoIsUploadedAndItsUrlHandedToThePage() {
        StandIn.signIn()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The start-up request must be answered first, so the next pending request is the one
        // raised by takePic.
        answerPermissionRequest() // the start's request, answered before the page is used
        page.takePic(null, 2, 0)
        // Idling runs the work posted by takePic, which raises the permission request answered
        // next.
        shadowOf(Looper.getMainLooper()).idle()
        answerPermissionRequest()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)

        val photo = File(activity.cacheDir, "photo.jpg").apply {
            // A 40×30 JPEG is written so the picker returns a real image file.
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        waitFor { ShadowDialog.getShownDialogs().any { it is LoadingDialog && it.findViewById<TextView>(R.id.tvLoading)?.text?.toString() == "上传中" } }

        // The 2 passed to takePic comes back as the first argument "2" of take(...), followed by
        // the uploaded Image URL.
        waitFor { web.lastEvaluatedJavascript?.startsWith("javascript:take(\"2\",\"" + StandIn.baseUrl + "oss/Image/") == true }
    }

    /** Answers the permission request in flight as the system's dialog does, with the permissions' granted state. */
    private fun answerPermissionRequest() {
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { activity.checkSelfPermission(names[it]) }))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun brokenH5PackageIsNotTakenAsUnzipped() {
        val viewModel = H5VersionViewModel()
        viewModel.unzipFile(File(activity.cacheDir, "broken.zip").apply { writeText("不是压缩包") }.path, File(activity.cacheDir, "broken").path)

        waitFor { viewModel.checkStatusLive.value != null }
        // A text file that is not a zip must end in Failed rather than a success status.
        assertEquals(CheckLiveStatus.Failed, viewModel.checkStatusLive.value)
    }

    /** A push clicked while the app was not running: the receiver saved it, and the page's activity takes it on resume. */
    private fun pushSavedInBackground(extras: String) {
        StandIn.signIn()
        // commit = true writes synchronously, so the values are stored before the resume reads
        // them.
        App.preferences.edit(commit = true) { putBoolean("push_receive", true).putString("push_extras", extras).putString("push_title", "新消息") }
        controller.pause().resume()
    }

    @Test
    fun plainTextPushSavedInBackgroundReachesThePage() {
        pushSavedInBackground("明天上午十点开会")

        waitFor { web.lastEvaluatedJavascript?.contains("明天上午十点开会") == true }
    }

    @Test
    fun backgroundPushForAnotherCompanyAsksToSwitchFirst() {
        // Tenant 1002 differs from the signed-in member's, so the dialog shows instead of the page
        // getting the push.
        pushSavedInBackground("""{"code":"jt_all_app_message_push","data":{"tenantId":"1002","tenantName":"联动企业"}}""")

        waitFor { (ShadowDialog.getLatestDialog() as? CompanySwitchDialog)?.isShowing == true }
    }

    /** A push clicked while the app is open: the receiver caches it, and the page's activity takes it on resume. */
    private fun pushClicked(tenantId: String) {
        StandIn.signIn()
        val message = NotificationMessage().apply {
            notificationTitle = "新消息"
            notificationExtras = """{"code":"jt_all_app_message_push","data":{"tenantId":"$tenantId","tenantName":"联动企业"}}"""
        }
        // The receiver is given the activity as its context.
        PushMessageReceiver().onNotifyMessageOpened(activity, message)
        controller.pause().resume()
    }

    @Test
    fun pushClickReachesThePage() {
        pushClicked(StandIn.member().tenantId)

        // With the member's own tenant, the push reaches the page as a jgPush(...) script.
        waitFor { web.lastEvaluatedJavascript?.startsWith("javascript:jgPush(") == true }
        assertTrue(web.lastEvaluatedJavascript!!.contains("jt_all_app_message_push"))
    }

    @Test
    fun pushForAnotherCompanyAsksToSwitchFirst() {
        pushClicked("1002")

        waitFor { (ShadowDialog.getLatestDialog() as? CompanySwitchDialog)?.isShowing == true }
    }

    @Test
    fun videoTrimmedInTheSelectorIsUploadedAndHandedToThePage() {
        StandIn.signIn()
        page.selectVideo(null)
        shadowOf(Looper.getMainLooper()).idle()
        val select = shadowOf(activity).nextStartedActivityForResult
        // VideoSelectActivity hands on VideoTrimmerActivity's result: the trimmed file in "videoPath"
        val video = File(activity.cacheDir, "trimmed.mp4").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        // The result carries the file as a Uri in "videoPath", the extra named in the comment
        // above.
        shadowOf(activity).receiveResult(select.intent, Activity.RESULT_OK, Intent().putExtra("videoPath", Uri.parse(video.path)))

        waitFor { web.lastEvaluatedJavascript?.startsWith("javascript:onVideoReturn(") == true }
        // The script handed to the page carries the uploaded Video URL from StandIn.baseUrl.
        assertTrue(web.lastEvaluatedJavascript!!.contains(StandIn.baseUrl + "oss/Video/"))
    }

    @Test
    fun copiedParagraphIsParsedForPasting() {
        val html = "<p>选材看<b>环保等级</b>。</p>"
        activity.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newHtmlText("文章", "选材看环保等级。", html))
        // The clipboard is read when the window gains focus, so this call follows setPrimaryClip.
        activity.onWindowFocusChanged(true)

        // takeIf keeps only the cached copy whose rawHtml is this clip's HTML.
        val copied = { runBlocking { (HtmlCacheRepository.getInstance().getCopyHtml() as? Result.Success)?.data?.takeIf { it.rawHtml == html } } }
        waitFor { copied()?.parseState == 2 }
        // With parseState 2, parseResult is the text with tags removed: "选材看<b>环保等级</b>。" becomes
        // "选材看环保等级。".
        assertEquals("选材看环保等级。", copied()!!.parseResult)
    }

    @Test
    fun syncContactsOpensWithItsStopMark() {
        page.showSyncContactView("""[{"name":"张三","phone":"13700000009"}]""")
        shadowOf(Looper.getMainLooper()).idle()

        // The stop mark's ImageView must have a drawable set once the sync dialog opens.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.iv_stop_sync_contact).drawable)
    }
}
