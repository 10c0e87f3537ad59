/*
 * These Robolectric tests drive the article screens end to end against the server at
 * StandIn.baseUrl. Each test is signed in by @Before, creates or reads data through
 * ArticleRepository, and starts ArticleEditActivity or ArticleBuildWebActivity through Hosts. It
 * then clicks views, menus and dialogs and polls with idleUntil until a text, toast, handed
 * script, activity result or the server's copy of the article shows the outcome. screen() reads
 * the nav host's current destination. pageFinished fires the WebView client's onPageFinished
 * itself, and the details and editor screens hand their data to the page only after that call. So
 * each test calls pageFinished before waiting on any script.
 */
package com.fenlenex.hxxfapp.ui.article

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.repository.ArticleRepository
import app.repository.HtmlCacheRepository
import app.repository.IArticleRepository
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.ArticleDetails
import com.fenlenex.hxxfapp.model.bean.Result
import com.fenlenex.hxxfapp.ui.article.web.ArticleBuildWebActivity
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import testsupport.Hosts
import testsupport.StandIn
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ArticleScreensTest {

    /**
     * The repository is looked up again on each use rather than held in a field.
     */
    private val repository get() = ArticleRepository.getInstance()

    @Before
    fun signIn() {
        StandIn.signIn()
        // commit() writes synchronously, so the value is stored before any screen starts.
        App.preferences.edit().putString("wx_app_web_id", "wxweb1001").commit()
    }

    // ---- helpers ----

    private fun idleUntil(timeoutMs: Long = 20000, what: String = "condition", cond: () -> Boolean) =
        testsupport.idleUntil(what, timeoutMs, done = cond)

    /**
     * The nav host's primaryNavigationFragment is its current destination. The !! fails when no
     * destination has been set yet.
     */
    private fun AppCompatActivity.screen(): Fragment =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

    /**
     * This walks the tree depth-first and takes every TextView, including EditText and buttons,
     * which extend it. A row holding a title and a count yields two strings, and non-text leaves
     * yield nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * This is a substring match over the whole window. The negative check in
     * browseTheLibraryByTabAndTag therefore fails on any text that merely contains the phrase.
     */
    private fun AppCompatActivity.showsText(text: String) = texts(window.decorView).any { it.contains(text) }

    /** the page loaded by the screen's WebView finishes loading, as the WebView reports it */
    private fun pageFinished(fragment: Fragment): WebView {
        val webView = fragment.requireView().findViewById<WebView>(R.id.webview)
        // The client is given the URL the screen last loaded, so it treats the call as the finish
        // of the screen's own page.
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        return webView
    }

    /** A page on the web (the stand-in's file store serves it), for a reprint's link. */
    private fun webPage(name: String, title: String, image: String = ""): String {
        val url = StandIn.baseUrl + "oss/page/$name.html"
        (URL(url).openConnection() as HttpURLConnection).run {
            // HttpURLConnection sends the request only when the response is read, so reading
            // responseCode below is what completes the upload.
            requestMethod = "POST"; doOutput = true
            // The title is what reprintFromALink later expects on the publish screen. The og:image
            // meta carries the cover, which is empty by default.
            outputStream.use { it.write("<html><head><title>$title</title><meta property=\"og:image\" content=\"$image\"></head><body>正文</body></html>".toByteArray()) }
            responseCode
        }
        return url
    }

    /**
     * Before any script runs, this returns an empty string, so contains() checks simply fail and
     * idleUntil keeps waiting.
     */
    private fun lastScript(webView: WebView) = shadowOf(webView).lastEvaluatedJavascript ?: ""

    /** A script holding [text] was handed to a page (the details screen hands the card result whenever it comes, last or not). */
    private fun handed(text: String) = ShadowLog.getLogs().any { it.tag == "OriWebView" && it.msg.startsWith("evaluateJavascript: ") && it.msg.contains(text) }

    private fun menuClick(fragment: Fragment, toolbarId: Int, itemId: Int) {
        // performIdentifierAction runs the item as if it were picked from the toolbar's menu.
        fragment.requireView().findViewById<Toolbar>(toolbarId).menu.performIdentifierAction(itemId, 0)
    }

    private fun latestDialogClick(id: Int) {
        // This throws when no dialog has been shown or when the latest one lacks the view.
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    }

    /**
     * Any non-Success result gives null, which is how deleteOnesOwnArticle tells that the article
     * is gone.
     */
    private fun article(id: Long): ArticleDetails? = runBlocking { (repository.getArticleDetails(id.toString()) as? Result.Success)?.data }

    /**
     * The default status is 2. sensitiveWordsStopPublishingUntilTheUserContinues creates with 1
     * and expects 2 after publishing. contentData is a JSON list holding one paragraph "第一段",
     * which the editor tests look for.
     */
    private fun newArticle(title: String, status: Int = 2, content: String = "<p>正文</p>"): Long = runBlocking {
        val cover = StandIn.baseUrl + "oss/img/cover.png"
        val paragraphs = Gson().toJson(listOf(mapOf("content" to "第一段")))
        (repository.addArticle(ArticleDetails(title = title, content = content, contentData = paragraphs, coverImg = cover,
            description = title, status = status)) as Result.Success).data.id
    }

    private fun details(id: Long) = Hosts.start(ArticleEditActivity::class.java) {
        ArticleEditActivity.startDetails(it, id.toString(), 1, 60008)
    }

    // ---- jobs ----

    @Test
    fun browseTheLibraryByTabAndTag() {
        val host = Hosts.start(ArticleEditActivity::class.java) { ArticleEditActivity.start(it, 60012) }
        // Both titles must show, so the wait ends only after the list has rendered rather than on
        // the first row.
        idleUntil(what = "common articles") { host.showsText("少走弯路") && host.showsText("材料怎么选") }

        val tags = host.findViewById<TabLayout>(R.id.tl_common_tabs)
        // Tab labels are compared in order, so a reordered tag list fails.
        assertEquals(listOf("全部", "行业资讯", "产品介绍"), (0 until tags.tabCount).map { tags.getTabAt(it)!!.text.toString() })
        tags.getTabAt(2)!!.select()
        // The negative half proves that the tag filter replaced the list instead of adding to it.
        idleUntil(what = "tagged articles") { host.showsText("今年的新品") && !host.showsText("少走弯路") }

        host.findViewById<TabLayout>(R.id.tabLayoutMain).getTabAt(1)!!.select()
        idleUntil(what = "company articles") { host.showsText("关于我们") }
    }

    /** After the screen is recreated (a rotation), the library's pages fill again and open what is tapped. */
    @Test
    fun libraryStillListsAndOpensArticlesAfterTheScreenIsRecreated() {
        // The activity is built through a controller so that recreate() can later rebuild it the
        // way a configuration change does.
        val controller = Robolectric.buildActivity(ArticleEditActivity::class.java, Hosts.launchedIntent { ArticleEditActivity.start(it, 60012) }).setup()
        idleUntil(what = "common articles") { controller.get().showsText("少走弯路") }

        // recreate() yields a new activity instance, so the old controller.get() reference is not
        // used after this.
        val host = controller.recreate().get()
        idleUntil(what = "common articles again") { host.showsText("少走弯路") }

        fun View.withText(text: String): View? = when (this) {
            is TextView -> takeIf { this.text.contains(text) }
            is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
            else -> null
        }
        var row = host.window.decorView.withText("少走弯路")!!
        // The climb goes from the matched TextView up to the direct child of the RecyclerView, the
        // row whose click opens the article.
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
        idleUntil(what = "details") { host.screen() is ArticleDetailsFragment }
    }

    @Test
    fun readAnArticle() {
        val host = details(7002)
        pageFinished(host.screen())
        // The details screen passes the article to the page as an articleData(...) script, and
        // handed finds it in the log even if later scripts follow.
        idleUntil(what = "article pushed to the page") { handed("articleData({\"title\":\"我的装修心得\"") }
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.buttonMore).visibility)
    }

    @Test
    fun shareToWeChatWithTheBusinessCard() {
        val id = newArticle("分享测试")
        val host = details(id)
        val webView = pageFinished(host.screen())
        idleUntil(what = "article loaded") { handed("分享测试") }

        // the page's "附带名片" switch calls the bridge; the member has a card, so it is included
        val bridge = shadowOf(webView).getJavascriptInterface("ArticleDetails")
        // The JavaScript interface comes back untyped, so its method is called by reflection with
        // the string "1", as the page would pass it.
        bridge.javaClass.getMethod("onBCIncludedSelectionChange", String::class.java).invoke(bridge, "1")
        idleUntil(what = "card result") { lastScript(webView).contains("cardResult(1)") }

        host.findViewById<View>(R.id.buttonShare).performClick()
        latestDialogClick(R.id.llConfirm) // 分享给好友
        // The share count is read back from the server. A freshly created article reaches 1 only
        // if the share was recorded.
        idleUntil(what = "share recorded") { article(id)?.shareCount == 1L }
    }

    @Test
    fun includingACardWithoutOneOpensTheCardForThePagesMiniProgram() {
        StandIn.signIn("13900000000") // the review account: no card
        App.preferences.edit().putString("wx_mp_id", "gh_page_mp").commit() // as the page's setWXAppMPId
        val id = newArticle("没有名片")
        val host = details(id)
        val webView = pageFinished(host.screen())
        idleUntil(what = "article loaded") { handed("没有名片") }

        Hosts.pastLaunchGuard()
        val bridge = shadowOf(webView).getJavascriptInterface("ArticleDetails")
        bridge.javaClass.getMethod("onBCIncludedSelectionChange", String::class.java).invoke(bridge, "1")
        // The started activity's MpId extra is the value written to wx_mp_id above.
        assertEquals("gh_page_mp", shadowOf(host).nextStartedActivity.getStringExtra("MpId"))
    }

    @Test
    fun deleteOnesOwnArticle() {
        val id = newArticle("待删除的文章")
        val host = details(id)
        pageFinished(host.screen())
        // The test waits for both the enabled menu and the handed article, so the delete acts on a
        // fully loaded screen.
        idleUntil(what = "owner menu") { host.findViewById<View>(R.id.buttonMore).isEnabled && handed("待删除") }

        host.findViewById<View>(R.id.buttonMore).performClick()
        latestDialogClick(R.id.secondaryOption) // 删除
        latestDialogClick(R.id.confirmButton)
        idleUntil(what = "finish") { host.isFinishing }

        // A delete finishes with RESULT_OK and articleSaveType "2", the same type the publish test
        // expects.
        assertEquals(Activity.RESULT_OK, shadowOf(host).resultCode)
        assertEquals("2", shadowOf(host).resultIntent.getStringExtra("articleSaveType"))
        // After deletion the details request no longer succeeds, so article returns null.
        assertEquals(null, article(id))
    }

    @Test
    fun deletingAnArticleAlreadyGoneSaysWhy() {
        val id = newArticle("已删除的文章")
        val host = details(id)
        pageFinished(host.screen())
        idleUntil(what = "owner menu") { host.findViewById<View>(R.id.buttonMore).isEnabled && handed("已删除") }
        // The screen still holds the id it loaded, and only the server no longer has the article.
        runBlocking { repository.deleteArticle(id.toString()) } // deleted meanwhile, from the page

        host.findViewById<View>(R.id.buttonMore).performClick()
        latestDialogClick(R.id.secondaryOption) // 删除
        latestDialogClick(R.id.confirmButton)
        // The toast shows the server's own message for the missing record.
        idleUntil(what = "the server's reason") { ShadowToast.getTextOfLatestToast() == "记录不存在" }
    }

    @Test
    fun editParagraphPreviewAndPublish() {
        val id = newArticle("编辑测试")
        // as MainActivity.showEditArticle: the page's article becomes the editing one
        runBlocking { IArticleRepository.getInstance().deleteParagraph(Gson().toJson(article(id))) }
        val host = Hosts.start(ArticleEditActivity::class.java) { ArticleEditActivity.start(it, 60008) }
        idleUntil(what = "paragraphs") { host.showsText("第一段") }
        // The title field is filled from the article passed to deleteParagraph above.
        assertEquals("编辑测试", host.findViewById<EditText>(R.id.et_title).text.toString())

        host.findViewById<View>(R.id.tv_content).performClick()
        idleUntil(what = "paragraph editor") { host.screen() is ParagraphEditFragment }
        val editor = host.screen()
        val editorView = pageFinished(editor)
        // The editor receives the paragraph as an EditParagraph("...") script once its page has
        // finished.
        idleUntil(what = "content in editor") { lastScript(editorView).contains("EditParagraph(\"第一段\")") }
        menuClick(editor, R.id.tb_toolbar, R.id.action_complete)
        // This answers the script run by the complete action. evaluateJavascript returns its value
        // JSON-encoded, hence the quoted string.
        shadowOf(editorView).lastEvaluatedJavascriptCallback.onReceiveValue("\"第一段改过了\"")
        idleUntil(what = "back in the editor") { host.screen() is ArticleEditFragment && host.showsText("第一段改过了") }

        menuClick(host.screen(), R.id.tb_toolbar, R.id.action_preview)
        idleUntil(what = "preview") { host.screen() is ArticlePreviewFragment }
        val preview = pageFinished(host.screen())
        // The preview page gets the edited text through an editOriPreview(...) script.
        idleUntil(what = "preview content") { lastScript(preview).contains("editOriPreview(") && lastScript(preview).contains("第一段改过了") }

        menuClick(host.screen(), R.id.tb_toolbar, R.id.action_next)
        idleUntil(what = "publish") { host.screen() is ArticlePublishFragment }
        menuClick(host.screen(), R.id.tb_toolbar, R.id.action_publish)
        idleUntil(what = "published") { host.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(host).resultCode)
        assertEquals("2", shadowOf(host).resultIntent.getStringExtra("articleSaveType"))
        // The server's stored content must hold the edit, not only the screen.
        assertTrue(article(id)!!.content!!.contains("第一段改过了"))
    }

    @Test
    fun newOriginalArticleNeedsATitleThenSavesADraftThatReopens() {
        // as MainActivity.AuthContentSourceLoader: a new article with the tenant's content source
        runBlocking { IArticleRepository.getInstance().removeParagraphs("1") }
        val host = Hosts.start(ArticleEditActivity::class.java) { ArticleEditActivity.start(it, 60008) }
        // A non-null title field means the editor fragment has been inflated.
        idleUntil(what = "editor") { host.findViewById<EditText>(R.id.et_title) != null }

        menuClick(host.screen(), R.id.tb_toolbar, R.id.action_preview)
        // The empty title is refused with a toast before any navigation, so the toast is checked
        // without waiting.
        assertEquals("文章标题不能为空", ShadowToast.getTextOfLatestToast())

        // nanoTime makes the title unique, so the draft list's row can be told apart from drafts
        // saved earlier on the same server.
        val title = "草稿" + System.nanoTime()
        host.findViewById<EditText>(R.id.et_title).setText(title)
        host.onBackPressedDispatcher.onBackPressed()
        latestDialogClick(R.id.draftSecondaryOption) // 保存草稿
        idleUntil(what = "draft saved") { host.isFinishing }
        // A saved draft finishes with articleSaveType "1", where delete and publish give "2".
        assertEquals("1", shadowOf(host).resultIntent.getStringExtra("articleSaveType"))

        val library = Hosts.start(ArticleEditActivity::class.java) { ArticleEditActivity.start(it, 60012) }
        library.findViewById<View>(R.id.tvDraft).performClick()
        idleUntil(what = "draft list") { library.screen() is ArticleDraftListFragment && library.showsText(title) }
        val list = library.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_content)
        // A RecyclerView has children only for bound rows, so the draft's row must be among those
        // laid out.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(title) }
        row.findViewById<View>(R.id.btn_confirm).performClick()
        idleUntil(what = "draft reopened") {
            library.screen() is ArticleEditFragment && library.findViewById<EditText>(R.id.et_title)?.text?.toString() == title
        }
    }

    @Test
    fun reprintFromALink() {
        val host = Hosts.start(ArticleEditActivity::class.java) { ArticleEditActivity.startReprint(it, 60008) }
        host.findViewById<View>(R.id.btn_parse).performClick()
        // With an empty link the screen refuses at once with a toast.
        assertEquals("请输入文章链接", ShadowToast.getTextOfLatestToast())

        // a page holding a sensitive word: the server's refusal is shown
        host.findViewById<EditText>(R.id.et_url).setText(webPage("sensitive", "赌博技巧"))
        host.findViewById<View>(R.id.btn_parse).performClick()
        idleUntil(what = "refused") { ShadowToast.getTextOfLatestToast() == "文章包含敏感词：赌博" }

        val link = webPage("reprint", "转载的选材指南", StandIn.baseUrl + "oss/img/cover.png")
        host.findViewById<EditText>(R.id.et_url).setText(link)
        host.findViewById<View>(R.id.btn_parse).performClick()
        // The publish screen shows the title read from the page's <title>.
        idleUntil(what = "parsed") { host.screen() is ArticlePublishFragment && host.showsText("转载的选材指南") }
        menuClick(host.screen(), R.id.tb_toolbar, R.id.action_publish)
        idleUntil(what = "published") { host.isFinishing }

        // published, it opens from the web-article list on its link
        val list = Hosts.start(ArticleBuildWebActivity::class.java) { ArticleBuildWebActivity.start(it) }
        val rows = list.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_content)
        // The test waits until a bound row holds the reprint's title, then clicks that row.
        idleUntil(what = "listed") { (0 until rows.childCount).any { texts(rows.getChildAt(it)).contains("转载的选材指南") } }
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { texts(it).contains("转载的选材指南") }.performClick()
        idleUntil(what = "details") { list.screen() is com.fenlenex.hxxfapp.ui.article.web.ArticleDetailsWebFragment }
        // The details WebView loads the link that was parsed, the page uploaded by webPage.
        assertEquals(link, shadowOf(list.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun ownArticleOpensInTheEditorWithItsParagraphs() {
        val host = details(7002)
        pageFinished(host.screen())
        idleUntil(what = "owner menu") { host.findViewById<View>(R.id.buttonMore).isEnabled }

        host.findViewById<View>(R.id.buttonMore).performClick()
        latestDialogClick(R.id.primaryOption) // 编辑
        // The editor shows the article's stored paragraph text "心得一则。".
        idleUntil(what = "paragraphs") { host.screen() is ArticleEditFragment && host.showsText("心得一则。") }
    }

    @Test
    fun pasteHtmlFromTheClipboardIntoAParagraph() {
        // as MainActivity.ClipboardSaveTask keeps what was copied
        runBlocking { HtmlCacheRepository.getInstance().updateCopyHtml("复制的文字", "<div><p><span style=\"color:red\">复制的文字</span></p></div>") }
        runBlocking { IArticleRepository.getInstance().removeParagraphs("1") }
        val host = Hosts.start(ArticleEditActivity::class.java) { ArticleEditActivity.start(it, 60008) }
        // This navigates straight to the paragraph editor, skipping the edit screen.
        host.findNavController().navigate(R.id.paragraphEditFragment)
        idleUntil(what = "paragraph editor") { host.screen() is ParagraphEditFragment }
        // The cast fails unless the editor uses ActionCancelableWebView, whose onActionMenuCreate
        // hook the test needs.
        val webView = pageFinished(host.screen()) as com.fenlenex.hxxfapp.wedgit.webview.origin.ActionCancelableWebView

        // the editor's text menu: its 粘贴 item
        val menu = android.widget.PopupMenu(host, webView).menu
        // The hook fills a menu the way the text-selection menu would. The !! fails when the view
        // has no hook set.
        webView.onActionMenuCreate!!.invoke(menu, host.menuInflater)
        menu.performIdentifierAction(android.R.id.paste, 0)
        // The paste is handed to the page as an insertElementByAndroid script carrying the cached
        // copied text.
        idleUntil(what = "pasted") { lastScript(webView).contains("insertElementByAndroid") }
        assertTrue(lastScript(webView).contains("复制的文字"))
    }

    /**
     * This is the same nav host lookup as screen(), but it returns its NavController for direct
     * navigation.
     */
    private fun AppCompatActivity.findNavController() =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    @Test
    fun webArticlesListThenDetailsAndShare() {
        val list = Hosts.start(ArticleBuildWebActivity::class.java) { ArticleBuildWebActivity.start(it) }
        idleUntil(what = "web articles") { list.showsText("转载：家居趋势") }

        // the page hands a web article over as MainActivity.showWebArticle does
        val web = article(7004)!!.copy(resourceUrl = StandIn.baseUrl + "h5/index.html", coverImg = StandIn.baseUrl + "oss/img/cover.png")
        // The count is read before the share because the server's count for this article may
        // already be above zero.
        val before = web.shareCount
        // The last argument is "200" here and "1101" in deletedWebArticleShowsItsState, which
        // shows the deleted state instead of loading the page.
        val host = Hosts.start(ArticleBuildWebActivity::class.java) { ArticleBuildWebActivity.start(it, Gson().toJson(web), "200") }
        val webView = host.findViewById<WebView>(R.id.webview)
        assertEquals(web.resourceUrl, shadowOf(webView).lastLoadedUrl)

        host.findViewById<View>(R.id.btn_read_full).performClick()
        latestDialogClick(R.id.llConfirm)
        idleUntil(what = "share recorded") { article(7004)!!.shareCount == before + 1 }
    }

    @Test
    fun deletedWebArticleShowsItsState() {
        val host = Hosts.start(ArticleBuildWebActivity::class.java) { ArticleBuildWebActivity.start(it, "{\"id\":7004}", "1101") }
        // The deleted state is checked without waiting, so it is shown as soon as the screen
        // starts.
        assertTrue(host.showsText("抱歉，你要访问的页面被作者删除"))
    }

    @Test
    fun recommendedArticleMessageIsMarkedRead() {
        val host = Hosts.start(ArticleEditActivity::class.java) { ArticleEditActivity.start(it, 60012) }
        host.findNavController().navigate(R.id.articleRecommendedFragment)
        idleUntil(what = "messages screen") { host.screen() is ArticleRecommendedFragment }
        // autoRefresh starts the first load of the messages list.
        host.screen().requireView().findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.srl_page).autoRefresh()
        idleUntil(what = "messages") { host.showsText("《选材指南》") }

        val list = host.screen().requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_content)
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains("《选材指南》") }.performClick()
        idleUntil(what = "read on the server") {
            // Message 9003 must have status 1 on the server, read through listNotifyMessages.
            runBlocking { (repository.listNotifyMessages(null, null, "15") as Result.Success).data }.first { it.id == 9003L }.status == 1
        }
    }

    // ---- rules and error paths ----

    @Test
    fun sensitiveWordsStopPublishingUntilTheUserContinues() {
        // Created with status 1 and a title holding a refused word, so publishing meets the
        // sensitive-word check.
        val id = newArticle("含违禁词的文章", status = 1)
        runBlocking { IArticleRepository.getInstance().deleteParagraph(Gson().toJson(article(id))) }
        val host = Hosts.start(ArticleEditActivity::class.java) { ArticleEditActivity.start(it, 60008) }
        host.findNavController().navigate(R.id.articlePublishFragment)
        idleUntil(what = "publish screen") { host.screen() is ArticlePublishFragment && host.showsText("含违禁词的文章") }

        menuClick(host.screen(), R.id.tb_toolbar, R.id.action_publish)
        // The wait needs a dialog both showing and mentioning 敏感词, so a stale dialog from earlier
        // does not end it.
        idleUntil(what = "1104") { ShadowDialog.getLatestDialog()?.isShowing == true && texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.contains("敏感词") } }
        // While that dialog is open the server still has status 1, so the first publish did not go
        // through.
        assertEquals(1, article(id)!!.status) // held back

        latestDialogClick(R.id.confirmButton) // 继续发布
        idleUntil(what = "published") { host.isFinishing }
        assertEquals(2, article(id)!!.status)
    }

    @Test
    fun unknownTokenExitsWith401() {
        // The token is replaced after signIn with one the server does not know.
        App.preferences.edit().putString("key_user_token", "expired").commit()
        val host = details(7002)
        pageFinished(host.screen())
        idleUntil(what = "401 dialog") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvTitle)?.text == "登录状态已失效" }
        latestDialogClick(R.id.btnConfirm)
        assertTrue(host.isFinishing)
        // Confirming the dialog finishes the screen with errorCode "401" in its result.
        assertEquals("401", shadowOf(host).resultIntent.getStringExtra("errorCode"))
    }

    @Test
    fun leftCompanyExitsWith511() {
        StandIn.signIn("13900000002")
        // The tenant id is forced after signIn, pairing this member with tenant 1001.
        App.preferences.edit().putString("key_user_tenant_id", "1001").commit()
        val host = Hosts.start(ArticleBuildWebActivity::class.java) { ArticleBuildWebActivity.start(it) }
        idleUntil(what = "511 dialog") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvTitle)?.text == "温馨提示" }
        latestDialogClick(R.id.btnConfirm)
        assertTrue(host.isFinishing)
        // Confirming finishes the screen with errorCode "511".
        assertEquals("511", shadowOf(host).resultIntent.getStringExtra("errorCode"))
    }
}
