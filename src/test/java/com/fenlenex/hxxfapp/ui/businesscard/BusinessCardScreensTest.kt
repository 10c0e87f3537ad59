/*
 * Drives the business card screens end to end under Robolectric: each test signs in through
 * StandIn, launches BusinessCardTestActivity through its launch helper with the tenant and token
 * read from App.preferences, then clicks through the pages and editors hosted in
 * nav_host_fragment. Results are checked both in the views and by reading the card back from
 * BusinessCardRepository, so an edit only counts once the server returns it. Gallery picks,
 * cropping, trimming and WeChat calls are simulated by calling PictureSelector's listener
 * directly, replaying started intents with receiveResult, or counting the WeChat SDK's log lines.
 * Waits are conditions handed to idleUntil; the only fixed delay is the avatar's 200 ms idle.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.FragmentNavigator
import androidx.recyclerview.widget.RecyclerView
import app.businesscard.share.BusinessCardViewModel
import app.repository.BusinessCardRepository
import app.ui.dialog.ErrorDialog
import app.util.AppStorage
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult
import com.fenlenex.hxxfapp.model.bean.Result
import com.fenlenex.hxxfapp.ui.businesscard.adapter.PhotoGridAdapter
import com.fenlenex.libraries.imageclip.ClipImageActivity
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.fenlenex.libraries.imageclip.view.ClipImageView
import com.fenlenex.libraries.videoedit.trim.VideoTrimmerActivity
import com.fenlenex.libraries.videoplayer.SimplePlayerActivity
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import testsupport.Hosts
import testsupport.StandIn
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.Calendar

/**
 * The business card screens as MainActivity opens them (showBusinessCardView2 -> BusinessCardTestActivity.launch),
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BusinessCardScreensTest {

    /**
     * Runs before each test, so every test starts signed in to the default account; tests that
     * need another account call StandIn.signIn again with a phone number before opening the page.
     */
    @Before
    fun signIn() {
        StandIn.signIn()
        // the device plays the card's voice intro (3 s) and every recording
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
    }

    /** The card page (dirCreate false: my card and sharing; true: the completeness page), launched as MainActivity does. */
    private fun open(dirCreate: Boolean, extraData: String = ""): BusinessCardTestActivity {
        // Credentials are read on each call, so a test that rewrites key_user_token or
        // key_user_tenant_id before open sees its change reach the page; the !! relies on each
        // getString call passing a non-null default.
        val prefs = App.preferences
        // Hosts.start passes the launch call its argument as it, and the activity it returns is
        // what every helper below works on.
        return Hosts.start(BusinessCardTestActivity::class.java) {
            // mp-1 is the id later expected in the MpId argument, the share log and the preview
            // request; dirCreate picks the first page, and extraData carries a card as JSON, empty
            // by default.
            BusinessCardTestActivity.launch(
                it, "mp-1", "RELEASE", "wx-1", prefs.getString("key_user_tenant_id", "")!!,
                prefs.getString("key_user_token", "")!!, prefs.getString("key_user_tenant_name", "")!!, dirCreate, extraData, 60014
            )
        }
    }

    /**
     * Lets test code read idleUntil { ... }; the condition is handed on as testsupport.idleUntil's
     * done argument.
     */
    private fun idleUntil(condition: () -> Boolean) = testsupport.idleUntil(done = condition)

    /**
     * Lets callers name the expected view class at the call site, as in view<TextView>(id).
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById(id)

    /**
     * Looked up on each call, so it always reports the destination current at that moment.
     */
    private fun Activity.nav(): NavController = Navigation.findNavController(this, R.id.nav_host_fragment)

    /** Waits until the page has the card the server answered (after the sign-in check). */
    private fun BusinessCardTestActivity.loaded(): BusinessCardTestActivity = apply {
        // Scoped to the activity, so every call against the same activity returns the same
        // ViewModel instance.
        val cards = ViewModelProvider(this).get(BusinessCardViewModel::class.java)
        // A non-null currInfoLive marks that the card arrived; apply returns the activity so
        // loaded() chains after open().
        idleUntil { cards.currInfoLive.value != null }
    }

    /** Goes from the completeness page to an editor by the section's own button, and waits for it. */
    private fun BusinessCardTestActivity.openSection(button: View, destination: Int) {
        // The click only requests navigation; the wait below is what makes the editor's views safe
        // to use.
        button.performClick()
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        idleUntil {
            val shown = navHost.childFragmentManager.primaryNavigationFragment
            // Three checks: the graph reports the destination, the shown fragment is resumed, and
            // its class matches the destination's className, so the outgoing fragment cannot
            // satisfy the wait mid-transition. The cast runs only after the id matched, and
            // assumes that destination is a fragment destination.
            nav().currentDestination?.id == destination && shown?.isResumed == true &&
                shown.javaClass.name == (nav().currentDestination as FragmentNavigator.Destination).className
        }
    }

    /** The toolbar's "保存", once the menu is laid out. */
    private fun Activity.save() {
        // The save action lives in the toolbar menu, so the click waits until tv_action_save
        // exists and is shown.
        idleUntil { findViewById<View>(R.id.tv_action_save)?.isShown == true }
        view<View>(R.id.tv_action_save).performClick()
    }

    /**
     * The completeness page is where editors land after a save or a back press, so tests use it as
     * their wait point.
     */
    private fun BusinessCardTestActivity.backOnGeneral() = idleUntil { nav().currentDestination?.id == R.id.businessCardGeneralFragment }

    /** A photo on the device, where the app keeps its pictures (its FileProvider serves them). */
    private fun picture(name: String, color: Int): File {
        // A 120x90 bitmap of one colour; distinct colours keep the picked files distinct in
        // content.
        val bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        // Written as PNG into AppStorage.getCameraDir; writing the same name again overwrites the
        // earlier file.
        return File(AppStorage.getCameraDir(App.context), name).apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    /** The user's choice in the gallery the app opened (PictureSelector hands it to the listener the page gave it). */
    private fun pickInGallery(button: View, vararg files: File) {
        // PictureSelector ignores a second open within its double-click window
        Hosts.pastLaunchGuard()
        // The click opens the picker; the next line then answers the page's listener directly with
        // the chosen files.
        button.performClick()
        // path and realPath both hold the same absolute path, so whichever field the page reads
        // names the file.
        PictureSelectionConfig.listener.onResult(files.map { f -> LocalMedia().apply { path = f.absolutePath; realPath = f.absolutePath } })
        // Runs what the listener posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The next activity the page started whose class is [cls] (PictureSelector's own screen comes first). */
    private fun Activity.started(cls: Class<*>): Intent {
        // Consumes started intents in order; those of other classes are dropped, so a later call
        // cannot see them again.
        while (true) {
            // When the queue runs dry the test fails with the expected class's simple name.
            val intent = shadowOf(this).nextStartedActivity ?: throw AssertionError("${cls.simpleName} not started")
            if (intent.component?.className == cls.name) return intent
        }
    }

    /**
     * Sets the text directly, with no key events; only text-change listeners see the input.
     */
    private fun TextView.typed(text: String) = setText(text)

    private fun Activity.text(id: Int) = view<TextView>(id).text.toString()

    /**
     * Blocks the test thread on the repository call; the cast throws if the answer is not
     * Result.Success, failing the test there.
     */
    private fun serverCard(): CurrentBusinessCardInfoResult =
        (runBlocking { BusinessCardRepository.getInstance().getCurrentBusinessCardInfo() } as Result.Success).data

    /**
     * Only dialogs still showing count, and of those the latest, so an error dialog dismissed
     * earlier is ignored.
     */
    private fun shownErrorDialog(): ErrorDialog? = ShadowDialog.getShownDialogs().filterIsInstance<ErrorDialog>().lastOrNull { it.isShowing }

    /** The dialog that tells the user to sign in again or leave the enterprise, confirmed; the page's result. */
    private fun confirmExit(host: Activity, title: String): String? {
        idleUntil { shownErrorDialog() != null }
        val dialog = shownErrorDialog()!!
        // The title tells the two exits apart: 登录状态已失效 for an expired token, 温馨提示 for leaving the
        // enterprise.
        assertEquals(title, dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
        dialog.findViewById<Button>(R.id.btnConfirm).performClick()
        // Confirming must finish the host with RESULT_CANCELED; the errorCode extra then tells the
        // caller why.
        assertTrue(host.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host).resultCode)
        return shadowOf(host).resultIntent.getStringExtra("errorCode")
    }

    /**
     * On the card page: checks the shown card, that each of two shares reaches WeChat and raises
     * shareCount, and that the completeness page keeps the mini program id.
     */
    @Test
    fun myCardIsShownAndSharedToAChatAndAsAPostcardToAGroup() {
        // Read before opening, so the check below is a delta of exactly 2 whatever earlier tests
        // left on the server.
        val shares = serverCard().shareCount
        val host = open(dirCreate = false)
        // The name appears only once the card has loaded, so this wait stands in for loaded().
        idleUntil { host.view<ViewGroup>(R.id.llCard).findViewById<TextView>(R.id.tv_name)?.text?.toString() == "王小明" }
        assertEquals("销售经理", host.view<ViewGroup>(R.id.llCard).findViewById<TextView>(R.id.tv_position).text.toString())

        host.view<View>(R.id.llCardChat).performClick()
        // the chat share: a mini-program card opening the share the server recorded
        idleUntil { wxRequests() == 1 }
        // The logged path must carry a shareId query and end with the mini program id passed at
        // launch.
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("shareMiniProgram path: pages/index/index?shareId=") && it.msg.endsWith("mpId: mp-1") })
        host.view<View>(R.id.llCardGroup).performClick()
        // the group share: the postcard with the share's QR code, as an image
        idleUntil { wxRequests() == 2 }

        // One increment per share: chat, then group.
        assertEquals(shares + 2, serverCard().shareCount)
        // No toast at all may have appeared during the two shares.
        assertTrue(ShadowToast.getLatestToast() == null)

        // the completeness page keeps the page's mini program
        host.view<View>(R.id.tvGeneral).performClick()
        host.backOnGeneral()
        // The completeness page's back-stack entry must carry MpId exactly as the launch passed
        // it.
        assertEquals("mp-1", host.nav().currentBackStackEntry?.arguments?.getString("MpId"))
    }

    /** Requests handed to WeChat (no WeChat app here: the SDK logs each one it cannot deliver). */
    private fun wxRequests() = ShadowLog.getLogs().count { it.tag == "MicroMsg.SDK.WXApiImplV10" && it.msg.startsWith("sendReq") }

    /**
     * Opens the completeness page with the server's card serialised by Gson as extraData, then
     * checks integrity, statistics and card fields against that same card.
     */
    @Test
    fun theCompletenessPageShowsTheCardItsSectionsAndOpensThePreview() {
        val card = serverCard()
        val host = open(dirCreate = true, extraData = Gson().toJson(card)).loaded()

        assertEquals("${card.businessCardExtDTO.integrity}%", host.text(R.id.tv_integrity))
        // Only shareCount comes from the card; the view and phone counts are literal, so they
        // depend on what the server holds for the default account.
        assertEquals("${card.shareCount}推广 · 15浏览 · 获取2电话号", host.text(R.id.tv_card_statistics))
        assertEquals("王小明", host.view<ViewGroup>(R.id.layout_card_container).findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals(card.businessCardExtDTO.myHometown, host.view<View>(R.id.part_personal_intro).findViewById<TextView>(R.id.tv_hometown).text.toString())

        // the preview opens in the page's WeChat mini program: what is handed to WeChat
        val sent = mutableListOf<WXLaunchMiniProgram.Req>()
        // With no editor opened yet, the primary navigation fragment is the completeness page
        // itself.
        val general = host.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!
        // Reflection replaces the fragment's wxApi with a Proxy: every call made on it has its
        // first argument cast to WXLaunchMiniProgram.Req and recorded, and returns true.
        general.javaClass.getDeclaredField("wxApi").apply { isAccessible = true }.set(general,
            Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, _, args -> sent += args[0] as WXLaunchMiniProgram.Req; true })
        host.view<View>(R.id.btn_preview).performClick()
        idleUntil { sent.isNotEmpty() }
        // userName on the request names the mini program to open, so it must be the mp-1 passed at
        // launch.
        assertEquals("mp-1", sent[0].userName)
        assertTrue(ShadowToast.getLatestToast() == null)
    }

    /**
     * Back from an editor must pop to the completeness page and leave the activity running.
     */
    @Test
    fun theBackKeyOnAnEditorReturnsToTheCompletenessPage() {
        val host = open(dirCreate = true).loaded()
        host.openSection(host.view<View>(R.id.part_personal_intro).findViewById(R.id.tv_intro_edit), R.id.selfIntroFragment)

        // Going through the dispatcher gives callbacks registered by fragments their turn.
        host.onBackPressedDispatcher.onBackPressed()

        host.backOnGeneral()
        assertFalse(host.isFinishing)
    }

    /**
     * Runs as account 13900000002; the edit entry is layout_edit_info when it is shown, otherwise
     * the card's tv_card_edit.
     */
    @Test
    fun aNewCardIsEditedWithAStyleAndACroppedAvatarAndSaved() {
        StandIn.signIn("13900000002")
        val host = open(dirCreate = true).loaded()
        val card = host.view<ViewGroup>(R.id.layout_card_container)
        val edit = host.view<View>(R.id.layout_edit_info)
        host.openSection(if (edit.isShown) edit else card.findViewById(R.id.tv_card_edit), R.id.businessCardEditFragment)

        val form = host.view<View>(R.id.partCardInfoEdit)
        form.findViewById<TextView>(R.id.et_name).typed("李娜")
        form.findViewById<TextView>(R.id.et_position).typed("高级顾问")
        form.findViewById<TextView>(R.id.et_phone).typed("13900000002")
        form.findViewById<TextView>(R.id.et_wx).typed("lina-wx")
        form.findViewById<TextView>(R.id.et_email).typed("lina@mail.com")
        form.findViewById<TextView>(R.id.et_address).typed("杭州市西湖区")
        // The preview in llCardContainer follows the typed name at once, so no wait is needed.
        assertEquals("李娜", host.view<ViewGroup>(R.id.llCardContainer).findViewById<TextView>(R.id.tv_name).text.toString())

        host.view<View>(R.id.llStyle).performClick()
        // ivStyleMajestic is the style whose saved templateType the end of this test expects to be
        // "2".
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ivStyleMajestic).performClick()
        // The typed position must survive the style switch in the preview.
        assertEquals("高级顾问", host.view<ViewGroup>(R.id.llCardContainer).findViewById<TextView>(R.id.tv_position).text.toString())

        // the avatar: picked in the gallery, cropped square
        pickInGallery(host.view(R.id.llPickImage), picture("avatar.png", Color.GREEN))
        // Kept so the crop's answer can be delivered against the same request.
        val clipIntent = host.started(ClipImageActivity::class.java)
        // The crop screen is built and set up by hand from that intent.
        val clip = Robolectric.buildActivity(ClipImageActivity::class.java, clipIntent).setup().get()
        // Confirm is pressed only after canClip reports true.
        idleUntil { clip.findViewById<ClipImageView>(com.fenlenex.libraries.imageclip.R.id.imageView).canClip() }
        clip.findViewById<View>(com.fenlenex.libraries.imageclip.R.id.clip_confirm).performClick()
        idleUntil { clip.isFinishing }
        // Delivers the crop screen's own result intent to the host as if it had returned.
        shadowOf(host).receiveResult(clipIntent, Activity.RESULT_OK, shadowOf(clip).resultIntent)
        // the new avatar shows after a moment
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

        host.save()
        host.backOnGeneral()
        // The host's result must be RESULT_OK after the save.
        assertEquals(Activity.RESULT_OK, shadowOf(host).resultCode)
        val saved = serverCard()
        assertEquals("李娜", saved.businessCardName)
        assertEquals("lina@mail.com", saved.businessCardEmail)
        assertEquals("2", saved.templateType)
        // Both the professional photo and the figure must now point into the server's oss/Image/
        // uploads.
        assertTrue(saved.firmFigureUrl.startsWith(StandIn.baseUrl + "oss/Image/"))
        assertTrue(saved.figureUrl.startsWith(StandIn.baseUrl + "oss/Image/"))
    }

    /**
     * Without its photo the card is not saved: a toast asks for an avatar, the editor stays, and
     * the server's position is unchanged.
     */
    @Test
    fun aCardWithoutItsPhotoIsNotSaved() {
        // the seeded card has no professional photo (firmFigureUrl)
        val before = serverCard()
        val host = open(dirCreate = true).loaded()
        // Opens the editor through layout_edit_info directly, so this entry must be the shown one
        // for the default account.
        host.openSection(host.view(R.id.layout_edit_info), R.id.businessCardEditFragment)

        host.view<View>(R.id.partCardInfoEdit).findViewById<TextView>(R.id.et_position).typed("销售总监")
        host.save()

        assertEquals("请选择头像", ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.businessCardEditFragment, host.nav().currentDestination?.id)
        // Compared with the value read before opening, so the typed 销售总监 must not have reached the
        // server.
        assertEquals(before.businessCardPost, serverCard().businessCardPost)
    }

    /**
     * Copies a sample to the clipboard, types it in and saves; it must then be on the server and
     * in the completeness page's expandable text.
     */
    @Test
    fun theSelfIntroCopiesASampleAndIsSaved() {
        val host = open(dirCreate = true).loaded()
        host.openSection(host.view<View>(R.id.part_personal_intro).findViewById(R.id.tv_intro_edit), R.id.selfIntroFragment)

        val samples = host.view<RecyclerView>(R.id.bc_self_intro_rv)
        // Samples load asynchronously; findViewById on the list returns the first matching row, so
        // tv_copy and tv_showcase below come from the same first sample.
        idleUntil { samples.findViewById<View>(R.id.tv_copy) != null }
        samples.findViewById<View>(R.id.tv_copy).performClick()
        // The copied text must equal the sample shown on screen.
        val sample = host.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        assertEquals(samples.findViewById<TextView>(R.id.tv_showcase).text.toString(), sample)
        host.view<TextView>(R.id.bc_self_intro_edit).typed(sample)
        host.save()

        host.backOnGeneral()
        assertEquals(sample, serverCard().businessCardExtDTO.selfDescription)
        // Waits because the completeness page updates this text only after returning.
        idleUntil { host.text(R.id.expandable_text) == sample }
    }

    /** The picker the page laid over its content: the wheels, and its confirm button. */
    private fun Activity.picker(): Pair<List<NumberPicker>, View> {
        // Polls until a shown 确认 button exists; the wheels are those shown at that moment.
        idleUntil { pickerOrNull() != null }
        return pickerOrNull()!!
    }

    /**
     * Returns null while no shown 确认 button exists, which is what picker waits on.
     */
    private fun Activity.pickerOrNull(): Pair<List<NumberPicker>, View>? {
        val content = view<ViewGroup>(android.R.id.content)
        // Walks the view tree level by level: each step maps a level to all children of its
        // ViewGroups, and ifEmpty { null } ends the sequence at the first level with none. For
        // content -> [a, b] -> [c], flatten yields content, a, b, c. The sequence is lazy and is
        // walked again by each filter below.
        val all = generateSequence(listOf<View>(content)) { level -> level.flatMap { v -> (v as? ViewGroup)?.children?.toList() ?: emptyList() }.ifEmpty { null } }.flatten()
        // lastOrNull takes the 确认 found last in level order, so a picker laid over the page wins
        // over an earlier button with that text.
        val confirm = all.filterIsInstance<Button>().lastOrNull { it.text == "确认" && it.isShown } ?: return null
        // Only shown wheels, in tree order, so wheels[0] is the first wheel of the picker.
        return all.filterIsInstance<NumberPicker>().filter { it.isShown }.toList() to confirm
    }

    /**
     * Fills school and specialty, picks the degree and duration, saves, and expects each field on
     * the server and the school on the completeness page.
     */
    @Test
    fun theEducationIsPickedAndSaved() {
        val host = open(dirCreate = true).loaded()
        host.openSection(host.view<View>(R.id.part_personal_intro).findViewById(R.id.tv_education_edit), R.id.editEducationFragment)

        host.view<TextView>(R.id.et_school).typed("示例大学")
        host.view<View>(R.id.tv_education).performClick()
        // Sets the first wheel's value directly; this choice is expected to read as 本科.
        host.picker().let { (wheels, confirm) -> wheels[0].value = 6; confirm.performClick() }
        host.view<TextView>(R.id.et_specialty).typed("市场营销")
        host.view<View>(R.id.tv_duration).performClick()
        // Confirms the duration picker untouched, so its defaults are expected to span the current
        // year to the current year.
        host.picker().second.performClick()
        assertEquals("本科", host.text(R.id.tv_education))
        // Taken from the device clock, so in a year Y the expected text reads "Y年-Y年".
        val year = Calendar.getInstance().get(Calendar.YEAR)
        assertEquals("${year}年-${year}年", host.text(R.id.tv_duration))
        host.save()

        host.backOnGeneral()
        val saved = serverCard().businessCardExtDTO
        assertEquals("示例大学", saved.educationBackgroundSchool)
        assertEquals("本科", saved.educationBackgroundEducation)
        assertEquals("市场营销", saved.educationBackgroundSpecialty)
        assertEquals("${year}年-${year}年", saved.educationBackgroundDuration)
        assertEquals("示例大学", host.text(R.id.tv_school))
    }

    /**
     * Moves only the third, district wheel to 1; the first two stay at their defaults, giving
     * 北京市/北京市/西城区.
     */
    @Test
    fun theHometownIsPickedByProvinceCityAndDistrict() {
        val host = open(dirCreate = true).loaded()
        host.openSection(host.view<View>(R.id.part_personal_intro).findViewById(R.id.tv_hometown_edit), R.id.editHometownFragment)

        host.view<View>(R.id.tv_hometown).performClick()
        host.picker().let { (wheels, confirm) -> wheels[2].value = 1; confirm.performClick() }
        assertEquals("北京市/北京市/西城区", host.text(R.id.tv_hometown))
        host.save()

        host.backOnGeneral()
        assertEquals("北京市/北京市/西城区", serverCard().businessCardExtDTO.myHometown)
        assertEquals("北京市/北京市/西城区", host.view<View>(R.id.part_personal_intro).findViewById<TextView>(R.id.tv_hometown).text.toString())
    }

    @Test
    fun photosAreAddedPreviewedRemovedReorderedAndSaved() {
        // orEmpty and the blank filter turn a null or empty selfPhotoUrls into an empty list:
        // "a,b" gives [a, b], while null or "" gives [].
        val before = serverCard().businessCardExtDTO.selfPhotoUrls.orEmpty().split(",").filter { it.isNotBlank() }
        val host = open(dirCreate = true).loaded()
        val part = host.view<View>(R.id.part_photo)
        // The empty placeholder opens the editor when it is shown, otherwise the section's
        // tv_edit.
        host.openSection(part.findViewById<View>(R.id.ll_empty).takeIf { it.isShown } ?: part.findViewById(R.id.tv_edit), R.id.editPhotoFragment)

        val grid = host.view<RecyclerView>(R.id.list)
        // The add tile sits right after the existing photos, at adapter position before.size.
        idleUntil { grid.findViewHolderForAdapterPosition(before.size) != null }
        val add = grid.findViewHolderForAdapterPosition(before.size)!!.itemView.findViewById<View>(R.id.iv_photo)
        pickInGallery(add, picture("p1.png", Color.RED), picture("p2.png", Color.BLUE), picture("p3.png", Color.YELLOW))
        // Counted against 9: with 2 existing photos it reads 5/9 after adding three.
        idleUntil { host.text(R.id.tv_count) == "${before.size + 3}/9" }
        val adapter = grid.adapter as PhotoGridAdapter
        // Waits until a holder is bound at position i before returning it, since rows bind after
        // the adapter changes.
        fun holder(i: Int): RecyclerView.ViewHolder { idleUntil { grid.findViewHolderForAdapterPosition(i) != null }; return grid.findViewHolderForAdapterPosition(i)!! }

        // preview of the first new photo
        holder(before.size).itemView.findViewById<View>(R.id.iv_photo).performClick()
        // Kept so the end of the test can show the removed photo was not saved.
        val preview = host.started(PhotoPreviewActivity::class.java)
        // remove the first new photo, then drag the last before the other
        holder(before.size).itemView.findViewById<View>(R.id.iv_remove).performClick()
        // Removing updates the counter at once, with no wait.
        assertEquals("${before.size + 2}/9", host.text(R.id.tv_count))
        // Calls the drag callback's onMove directly, with the last new photo as source and the one
        // before it as target, so they swap without a touch gesture.
        EditPhotoFragment.DragSortCallback(adapter).onMove(grid, holder(before.size + 1), holder(before.size))
        host.save()

        host.backOnGeneral()
        val urls = serverCard().businessCardExtDTO.selfPhotoUrls!!.split(",")
        // Three added, one removed: before.size + 2 URLs.
        assertEquals(before.size + 2, urls.size)
        assertTrue(urls.all { it.startsWith(StandIn.baseUrl + "oss/Image/") })
        // The removed photo's URI must be absent from the saved URLs.
        assertTrue(preview.extras!!.get("EXTRA_PHOTO_URI").toString() !in urls)
        // Existing photos keep their order at the front; only the new ones moved.
        assertEquals(before, urls.take(before.size))
    }

    @Test
    fun aVideoIsPickedTrimmedPlayedUploadedAndDeleted() {
        // Makes MimeTypeMap lookups for the mp4 extension answer video/mp4.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4")
        val host = open(dirCreate = true).loaded()
        val part = host.view<View>(R.id.part_video)
        host.openSection(part.findViewById<View>(R.id.ll_empty).takeIf { it.isShown } ?: part.findViewById(R.id.tv_edit), R.id.editVideoFragment)
        // Clears a video left by an earlier run, so the pick below starts from the empty state.
        if (host.view<View>(R.id.btnDeleteVideo).isShown) host.view<View>(R.id.btnDeleteVideo).performClick()

        // 2048 bytes where byte i is i.toByte().
        val video = File(App.context.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        pickInGallery(host.view(R.id.btnVideo), video)
        val trim = host.started(VideoTrimmerActivity::class.java)
        // The trimmer gets the picked file's absolute path under video-file-path.
        assertEquals(video.absolutePath, trim.getStringExtra("video-file-path"))
        // the trimmer hands back the trimmed video and its cover
        val trimmed = File(App.context.cacheDir, "trimmed.mp4").apply { writeBytes(video.readBytes()) }
        val cover = picture("cover.png", Color.GRAY)
        // Hands back the trimmer's answer with file URIs under videoPath and coverImg.
        shadowOf(host).receiveResult(trim, Activity.RESULT_OK,
            Intent().putExtra("videoPath", Uri.fromFile(trimmed)).putExtra("coverImg", Uri.fromFile(cover)))
        // The delete button showing proves the page took the trimmed video.
        assertTrue(host.view<View>(R.id.btnDeleteVideo).isShown)

        host.view<View>(R.id.btnVideo).performClick()
        // With a video present, btnVideo plays it: the player's data is the trimmed file's URI.
        assertEquals(Uri.fromFile(trimmed), host.started(SimplePlayerActivity::class.java).data)
        host.save()
        host.backOnGeneral()
        val saved = serverCard().businessCardExtDTO
        // The video is stored under oss/Video/ with an .mp4 name, its cover as a .png.
        assertTrue(saved.selfVideoUrl!!.startsWith(StandIn.baseUrl + "oss/Video/") && saved.selfVideoUrl!!.endsWith(".mp4"))
        assertTrue(saved.selfVideoImgUrl!!.endsWith(".png"))
        idleUntil { host.view<View>(R.id.part_video).findViewById<View>(R.id.cl_content).isShown }

        // deleted on a later visit (the page refetches the card on its return: an editor opened before that answer
        // comes would take it as its own save's and close, as EditVideoFragment starts out exiting)
        val again = open(dirCreate = true).loaded()
        // tv_edit is used directly because the card now has a video.
        again.openSection(again.view<View>(R.id.part_video).findViewById(R.id.tv_edit), R.id.editVideoFragment)
        again.view<View>(R.id.btnDeleteVideo).performClick()
        // The upload hint is back once the video is removed.
        assertTrue(again.view<View>(R.id.tvUploadHint).isShown)
        again.save()
        again.backOnGeneral()
        // After deleting, the server holds an empty string rather than null.
        assertEquals("", serverCard().businessCardExtDTO.selfVideoUrl)
    }

    @Test
    fun aVoiceIntroIsRecordedPlayedUploadedAndDeleted() {
        // Granted up front, so recording starts with no permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // the microphone: 16 kHz 16-bit mono at its real pace
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                // Paces each read like the real microphone: 16 kHz × 2 bytes × 1 channel is 32000
                // bytes a second, so a 3200-byte read sleeps 100 ms and tvRecordTime advances in
                // real time.
                Thread.sleep(sizeInBytes * 1000L / 32000)
                // Reports the whole request filled, leaving the array's contents as they were.
                return sizeInBytes
            }
        })
        val host = open(dirCreate = true).loaded()
        val part = host.view<View>(R.id.part_personal_intro)
        // Removes a voice left by an earlier run, so tv_voice_edit opens the recorder instead of
        // the re-record or delete choice.
        if (part.findViewById<View>(R.id.ll_voice).isShown) deleteVoice(host)
        host.openSection(part.findViewById(R.id.tv_voice_edit), R.id.recordAudioFragment)
        // The record button must be enabled and the hint in its idle text before the first click.
        idleUntil { host.view<View>(R.id.btnRecord).isEnabled && host.text(R.id.tvRecordHint).startsWith("点击开始录音") }

        host.view<View>(R.id.btnRecord).performClick()
        assertEquals("录音中，点击暂停", host.text(R.id.tvRecordHint))
        // One real second of recording, paced by the source above.
        idleUntil { host.text(R.id.tvRecordTime) == "00:01" }
        host.view<View>(R.id.tvFinishRecord).performClick()
        // The playback seek bar shows once recording is finished.
        idleUntil { host.view<View>(R.id.seekBarPlayback).isShown }
        assertEquals("点击试听", host.text(R.id.tvRecordHint))
        host.view<View>(R.id.btnRecord).performClick()
        assertEquals("播放中，点击暂停", host.text(R.id.tvRecordHint))
        host.save()

        host.backOnGeneral()
        val saved = serverCard().businessCardExtDTO
        assertTrue(saved.selfVoiceUrl!!.startsWith(StandIn.baseUrl + "oss/Audio/") && saved.selfVoiceUrl!!.endsWith(".wav"))
        // "3" matches the 3000 ms the MediaPlayer reports in this class, not the one second
        // actually recorded.
        assertEquals("3", saved.selfVoiceLength)
        idleUntil { host.view<View>(R.id.part_personal_intro).findViewById<View>(R.id.ll_voice).isShown }
        // once prepared, the card plays it with its playing animation (its green GIF)
        val intro = host.view<View>(R.id.part_personal_intro)
        idleUntil { intro.findViewById<TextView>(R.id.tv_voice_duration).text == "3''" }
        intro.findViewById<View>(R.id.ll_voice_display).performClick()
        // The first frame's top-left pixel identifies the playing animation; polling waits for the
        // GIF to load.
        idleUntil { (intro.findViewById<ImageView>(R.id.iv_voice_play).drawable as? GifDrawable)?.firstFrame?.getPixel(0, 0) == 0xFF52C41A.toInt() }

        deleteVoice(host)
        assertEquals("", serverCard().businessCardExtDTO.selfVoiceUrl)
    }

    /** The voice section's "编辑" offers re-recording or deleting: delete. */
    private fun deleteVoice(host: BusinessCardTestActivity) {
        // The section's own edit entry; the dialog's secondaryOption is the delete choice.
        host.view<View>(R.id.part_personal_intro).findViewById<View>(R.id.tv_voice_edit).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.secondaryOption).performClick()
        // Waits on the server, since the deletion counts as done only once the card reads back
        // empty.
        idleUntil { serverCard().businessCardExtDTO.selfVoiceUrl.isNullOrEmpty() }
    }

    @Test
    fun anExpiredSignInClosesTheCardWith401() {
        // commit writes synchronously, so the page opened next reads the expired token.
        App.preferences.edit().putString("key_user_token", "expired-token").commit()
        val host = open(dirCreate = false)

        assertEquals("401", confirmExit(host, "登录状态已失效"))
    }

    @Test
    fun leavingTheEnterpriseClosesTheCardWith511() {
        StandIn.signIn("13900000002")
        // Overrides the tenant id the sign-in stored, so the page opens with another tenant.
        App.preferences.edit().putString("key_user_tenant_id", "1001").commit()
        val host = open(dirCreate = false)

        // The exit dialog must carry 温馨提示 and the page's result 511.
        assertEquals("511", confirmExit(host, "温馨提示"))
    }
}
