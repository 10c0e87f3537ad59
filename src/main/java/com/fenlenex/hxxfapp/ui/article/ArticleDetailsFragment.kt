/*
 * Shows one article inside a WebView that loads a bundled HTML page, and lets the user share it to
 * WeChat, edit or delete it, and attach a business card to the share. onViewCreated wires the
 * toolbar and web view, then subscribes to the view models. When the page's title changes, the web
 * client calls loadArticle, which asks ArticleRecordViewModel for the article and
 * BusinessCardViewModel for the current card. Results arrive as LiveData events: a loaded article
 * is turned into JSON and pushed into the page by script, while failures either show the error
 * layout or open a confirmation dialog. Sharing runs in two steps, a ShareTypeDialog choice that
 * requests a share id and an observer that hands that id to a background WeChat share; card
 * inclusion lives in fields shared by the JS toggle, the card editor's result and the card info
 * observer.
 */
package com.fenlenex.hxxfapp.ui.article

import com.gyf.immersionbar.ktx.destroyImmersionBar
import com.gyf.immersionbar.ImmersionBar
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.google.gson.Gson
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.ArticleDetails
import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult
import com.fenlenex.hxxfapp.ui.businesscard.BusinessCardTestActivity
import com.fenlenex.hxxfapp.wedgit.webview.origin.ActionCancelableWebView
import com.tencent.mm.opensdk.openapi.IWXAPI
import app.repository.IArticleRepository
import app.attributes.logDebug
import app.net.error.AppException
import app.net.error.AppException.CompanyQuitException
import app.net.error.AppException.ServerRestartException
import app.net.error.AppException.UnauthorizedException
import app.attributes.showErrorToast
import app.article.common.ArticleDetailsFragmentArgs
import app.article.common.ArticleDetailsFragment2Directions
import app.article.common.ArticleJsBridge
import app.article.common.SelectionListener
import app.article.vm.ArticleRecordViewModel
import app.push.click.ConnectionSensitiveFragment
import app.businesscard.share.BusinessCardViewModel
import app.businesscard.share.ShareViewModel
import app.util.ThemeManager
import app.ui.dialog.ArticleEditDialog
import app.ui.dialog.ErrorDialog
import app.ui.dialog.LoadingDialog
import app.ui.dialog.ShareTypeDialog
import app.ui.dialog.WarningDialog
import f.k.a.p.webview.WebViewHolder
import f.k.a.p.webview.WebViewListener
import app.webview.client.bind
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * Implements SelectionListener, whose onIncludedChanged receives the business card switch state.
 * View lookups, web view setup and observers all depend on a live view, so most work happens
 * between onViewCreated and onDestroyView.
 */
class ArticleDetailsFragment : ConnectionSensitiveFragment(), SelectionListener {
    internal val args: ArticleDetailsFragmentArgs by navArgs()
    /**
     * Last known instance state; loadArticle hands it to the bridge's restoreState on loads after
     * the first one.
     */
    private var savedState: Bundle? = null
    private val shareViewModel by activityViewModels<ShareViewModel>()
    private val userViewModel by viewModels<BusinessCardViewModel>()
    internal val articleViewModel by activityViewModels<ArticleRecordViewModel>()
    /**
     * True until the first loadArticle call. It belongs to the fragment instance, so it stays
     * false when only the view is rebuilt, and later loads take the restore-and-reload path.
     */
    private var firstLoad = true

    /**
     * Whether the next share should carry the business card. It is echoed to the page through
     * cardResultScript after each change and passed to both share requests.
     */
    private var businessCardIncluded = false
    /**
     * Set when the card editor returns RESULT_OK, so that the next non-null card info from
     * currInfoLive turns inclusion on by itself.
     */
    private var businessCardPending = false
    /**
     * Latest loaded article. It is null until the first details event and is read by the share
     * button, the share id observer and the error states.
     */
    private var articleDetails: ArticleDetails? = null
    /**
     * Cached card info from currInfoLive. While it is null, switching the card on opens the card
     * editor instead of including a card.
     */
    private var businessCardInfo: CurrentBusinessCardInfoResult? = null
    /**
     * True only for the article's creator when contentType is 1; passed to the more menu when it
     * opens.
     */
    private var isArticleEditable = false

    /**
     * At most one loading dialog is tracked. showLoading does nothing while one is showing, and
     * the dialog's release lambda resets this field to null.
     */
    internal var loadingDialog: LoadingDialog? = null
    /**
     * Both web references are nulled in onDestroyView, which makes every later webView?. or
     * webViewBridge?. call a no-op.
     */
    private var webViewBridge: WebViewHolder? = null
    private var webView: ActionCancelableWebView? = null
    /**
     * The current hand hint drawable, together with the flag the end callback checks before it
     * restarts; setting the flag is what ends the loop.
     */
    private var handAnimation: AnimatedVectorDrawableCompat? = null
    private var handAnimationStopped = false
    /**
     * Each getter runs findViewById on requireView at every access, so it throws if used before
     * the view exists or after it is destroyed.
     */
    private val buttonShare: View get() = requireView().findViewById(R.id.buttonShare)
    private val btnReload: View get() = requireView().findViewById(R.id.btnReload)
    private val tvResourceInfo: TextView get() = requireView().findViewById(R.id.tvResourceInfo)
    private val buttonMore: View get() = requireView().findViewById(R.id.buttonMore)
    private val toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)
    private val layoutError: View get() = requireView().findViewById(R.id.layoutError)
    private val imageView: ImageView get() = requireView().findViewById(R.id.imageView)
    private val textView: TextView get() = requireView().findViewById(R.id.textView)
    private val tvErrorHint: View get() = requireView().findViewById(R.id.tvErrorHint)
    private val handClick: ImageView get() = requireView().findViewById(R.id.handClick)

    /**
     * 是否分享到私聊，默认true
     */
    private var shareToChat = true

    /**
     * Only inflates the layout; wiring is done in onViewCreated, once the view exists.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_article_details, container, false)
    }

    /**
     * Must run before setupViewModel, because the observers push scripts through the webViewBridge
     * created here. Loading the asset page is what later triggers loadArticle, through
     * WebActionHandler.onTitleChanged.
     */
    private fun initWebView(view: View) {
        buttonShare.setOnClickListener {
            // The hand hint is stopped for good once share is tapped. A later 200 state starts it
            // again.
            stopHandAnimation()
            showShareDialog(articleDetails?.id?.toString(), articleDetails?.coverImg)
        }
        // Retries the same article. The second argument is true only when articleType is 5.
        // showLoading returns early if a loading dialog is already up.
        btnReload.setOnClickListener {
            // 重新加载数据
            showLoading("加载中")
            articleViewModel.loadArticleDetails(
                args.articleId,
                args.articleType == 5
            )
        }

        webView = view.findViewById(R.id.webview)

        // WebActionHandler keeps the fragment only weakly, so the bound client does not hold a
        // destroyed fragment in memory.
        webViewBridge = WebViewHolder(
            webView!!.bind(
                WebActionHandler(this)
            )
        )
        webViewBridge?.attach(requireActivity())

        webView!!.handleActionMode = false
        // The page reaches ArticleJsBridge under the JavaScript name ArticleDetails. The bridge
        // receives this fragment so it can call back into it.
        webViewBridge?.addJsInterface(ArticleJsBridge(this), "ArticleDetails")

        // The theme type travels in the URL fragment, so the page can read it before any article
        // data is pushed.
        val type = ThemeManager.getCurrentTheme()
        webViewBridge?.loadUrl("file:///android_asset/articleDetails/index.html#/?themeType=" + type)
    }

    /**
     * Removes the web view from its parent before destroying it. JavaScript is turned off and
     * history and child views are cleared first. stopHandAnimation runs before super because it
     * reaches handClick through requireView.
     */
    override fun onDestroyView() {
        webView?.let { (it.parent as ViewGroup?)?.removeView(webView) }
        webView?.onActionMenuCreate = null
        webView?.stopLoading()
        webView?.settings?.javaScriptEnabled = false
        webView?.clearHistory()
        webView?.clearView()
        webView?.removeAllViews()
        webView?.destroy()
        webView = null
        webViewBridge = null
        stopHandAnimation()
        super.onDestroyView()
    }

    /**
     * Every observer uses viewLifecycleOwner, so it is removed with the view and added again when
     * onViewCreated runs. Most events are read with getContentIfNotHandled, which yields null for
     * an event already handled, and those observers return early.
     */
    private fun setupViewModel() {
        articleViewModel.articleDetails.observe(viewLifecycleOwner) {
            // The event is marked handled, but the article is read with peekContent. As a result
            // this block runs even for an event that was handled before, for example when the
            // observer is attached again to a rebuilt view.
            it.getContentIfNotHandled()
            val article = it.peekContent()
            loadingDialog?.dismiss()
            articleDetails = article
            // Code 200 with a non-null article shows the web view, pushes the data into the page
            // and starts the hand hint.
            showArticleState("200", article)
            tvResourceInfo.text = article.resourceInfo

            // The more button appears only when the creator id, as a string, equals the stored web
            // user id. When no id is stored the comparison is false, and the button stays hidden
            // as set in onViewCreated.
            if (article.createUserId.toString() == App.preferences.getString("key_user_id_web", null)) {
                logDebug("show menu", "ArticleDetailsFrag")
                buttonMore.apply {
                    visibility = View.VISIBLE
                    isEnabled = true
                }
                isArticleEditable = article.contentType == 1
            }

            // 保存一份文章数据
            GlobalScope.launch {
                IArticleRepository.getInstance().saveParagraphs(article)
            }
        }
        articleViewModel.shareInfo.observe(viewLifecycleOwner) {
            // result.first is compared against error names. result.second is passed on as the text
            // for the error layout.
            val result = it.getContentIfNotHandled() ?: return@observe
            loadingDialog?.dismiss()
            // 根据错误码显示不同的页面
            when (result.first) {
                "TokenInvalidateError" -> {
                    val title = "登录状态已失效"
                    val warningMessage = "您的登录状态已失效，请重新登录！"
                    val onConfirmRun = UnauthorizedResultFinisher(this)
                    showConfirmDialog(title, warningMessage, onConfirmRun)
                }
                "CompanyInvalidateError" -> {
                    val title = "温馨提示"
                    val warningMessage = "你已退出该企业 请切换到个人版"
                    val onConfirmRun = NetworkAuthResultFinisher(this)
                    showConfirmDialog(title, warningMessage, onConfirmRun)
                }
                else -> {
                    // Example: NetworkError while offline becomes -1 and shows the no-network art.
                    // NetworkError while connected, or any other name, goes to the default branch
                    // with result.second as the text. The cached article is passed, so a web view
                    // that already shows an article stays visible and the error layout stays
                    // hidden.
                    val errorCode = if (result.first == "NetworkError" && !isConnected()) "-1" else result.first
                    showArticleState(errorCode, articleDetails, result.second)
                }
            }
        }
        articleViewModel.deleteResult.observe(viewLifecycleOwner) {
            val result = it.getContentIfNotHandled() ?: return@observe
            // The result intent is set before onBackPressed, so it is in place when this screen
            // closes.
            if (result.first) {
                showErrorToast("删除成功", requireContext())
                requireActivity().apply {
                    setResult(Activity.RESULT_OK, ArticleEditActivity.createResultIntent(0, "200", true))
                    onBackPressed()
                }
            } else {
                val exception = result.second
                // The first matching branch wins, so the login and company cases are checked
                // before the general AppException toast. Anything else, including a null
                // exception, is reported as a network failure.
                when (exception) {
                    is UnauthorizedException, is ServerRestartException -> {
                        val title = "登录状态已失效"
                        val warningMessage = "您的登录状态已失效，请重新登录！"
                        showConfirmDialog(title, warningMessage, UnauthorizedResultFinisherB(this))
                    }
                    is CompanyQuitException -> {
                        val title = "温馨提示"
                        val warningMessage = "你已退出该企业 请切换到个人版"
                        showConfirmDialog(title, warningMessage, NetworkAuthResultFinisherB(this))
                    }
                    is AppException -> {
                        // Falls back to fixed text when the exception has no message.
                        showErrorToast(exception.message ?: "服务器异常，删除失败", requireContext())
                    }
                    else -> {
                        exception?.printStackTrace()
                        showErrorToast("网络异常，删除失败", requireContext())
                    }
                }
            }
        }
        shareViewModel.chatShareIdLiveData.observe(viewLifecycleOwner) {
            // The share id requested in showShareDialog arrives here. The chat or group choice
            // comes from shareToChat, which showShareDialog stored before making the request.
            val shareId = it.getContentIfNotHandled() ?: return@observe
            loadingDialog?.dismiss()
            // 跳转分享
            val activity = activity
            val weChatAppId = App.preferences.getString("wx_app_web_id", "") ?: ""
            // Repeats the guard from showShareDialog at the moment the id arrives. The !! on wxApi
            // and articleDetails below rely on this check and on the null check that follows.
            if (activity !is ArticleEditActivity
                || activity.wxApi == null
                || weChatAppId.isBlank()
            ) {
                showErrorToast("找不到对应的微信appId，分享失败", requireContext())
                return@observe
            }
            if (articleDetails == null) {
                showErrorToast("文章异常，分享失败", requireContext())
                return@observe
            }
            shareArticleToWeChat(shareToChat, articleDetails!!, activity.wxApi!!, shareId)
        }
        shareViewModel.errorLiveData.observe(viewLifecycleOwner) {
            it.getContentIfNotHandled()?.let { result ->
                loadingDialog?.dismiss()
                // onConfirmRun stays null in the default branch, so no dialog opens. Example:
                // "511" opens the company-exit dialog, while "500" only shows result.second as a
                // toast.
                var onConfirmRun: (() -> Unit)? = null
                var title = ""
                var warningMessage = ""
                when (result.first) {
                    "401", "403" -> {
                        title = "登录状态已失效"
                        warningMessage = "您的登录状态已失效，请重新登录！"
                        onConfirmRun = ErrorCodeResultFinisher(this, result)
                    }
                    "502" -> {
                        title = "后台服务异常"
                        warningMessage = "您的登录状态已失效 请切换到个人版"
                        onConfirmRun = ErrorCodeResultFinisherB(this, result)
                    }
                    "511" -> {
                        title = "温馨提示"
                        warningMessage = "你已退出该企业 请切换到个人版"
                        onConfirmRun = ErrorCodeResultFinisherC(this, result)
                    }
                    else -> {
                        showErrorToast(result.second, requireContext())
                    }
                }
                onConfirmRun?.let {
                    showConfirmDialog(title, warningMessage, it)
                }
            }
        }
        userViewModel.currInfoLive.observe(viewLifecycleOwner) {
            // Trace: after the editor returns OK, pending is true and included is false. When
            // non-null card info arrives, included becomes true and the page is told true. A null
            // value forces included to false whatever pending holds. Non-null info without pending
            // leaves included unchanged.
            businessCardInfo = it.getContentIfNotHandled()
            if (businessCardInfo == null) {
                businessCardIncluded = false
            } else if (businessCardPending) {
                businessCardIncluded = true
            }
            // Sent after every event, so the page's switch follows businessCardIncluded even when
            // it did not change.
            webViewBridge?.evaluateJavascript(ArticleJsBridge.cardResultScript(businessCardIncluded))
        }
        userViewModel.errorInfoLive.observe(viewLifecycleOwner) {
            // Same code mapping as the share errors above, with its own set of confirm actions.
            it.getContentIfNotHandled()?.let { result ->
                loadingDialog?.dismiss()
                var title = ""
                var warningMessage = ""
                var onConfirmRun: (() -> Unit)? = null
                when (result.first) {
                    "401", "403" -> {
                        title = "登录状态已失效"
                        warningMessage = "您的登录状态已失效，请重新登录！"
                        onConfirmRun = IntentErrorCodeFinisher(this, result)
                    }
                    "502" -> {
                        title = "后台服务异常"
                        warningMessage = "您的登录状态已失效 请切换到个人版"
                        onConfirmRun = IntentErrorCodeFinisherB(this, result)
                    }
                    "511" -> {
                        title = "温馨提示"
                        warningMessage = "你已退出该企业 请切换到个人版"
                        onConfirmRun = IntentErrorCodeFinisherC(this, result)
                    }
                    else -> {
                        showErrorToast(result.second, requireContext())
                    }
                }
                onConfirmRun?.let {
                    showConfirmDialog(title, warningMessage, it)
                }
            }
        }
    }

    /**
     * Keeps a reference to the bundle passed in here; loadArticle later hands it to restoreState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        savedState = outState
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Replaced on each view creation by the incoming state, which is null when nothing was
        // restored. In that case the restore step in loadArticle is skipped.
        savedState = savedInstanceState
        super.onViewCreated(view, savedInstanceState)

        (requireActivity() as AppCompatActivity).setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }
        // The more button starts hidden and disabled; only the article observer reveals it, for
        // the creator. A click reads isArticleEditable as it is at that moment.
        buttonMore.apply {
            setOnClickListener { showArticleMenu(isArticleEditable) }
            visibility = View.INVISIBLE
            isEnabled = false
        }

        // Order matters: setupViewModel's observers may fire right away and push scripts through
        // the bridge that initWebView creates.
        initWebView(view)
        setupViewModel()
    }

    /**
     * Hands the share to ShareArticleCoroutine on Dispatchers.IO in GlobalScope, so it is not tied
     * to the fragment's lifecycle. articleUrl carries the share id from ShareViewModel.
     */
    private fun shareArticleToWeChat(isChat: Boolean, article: ArticleDetails, iwxapi: IWXAPI, articleUrl: String) {
        GlobalScope.launch(
            context = Dispatchers.IO,
            block = ShareArticleCoroutine(article, articleUrl, iwxapi, isChat, this)
        )
    }

    /**
     * 当名片开关更改回调
     */
    override fun onIncludedChanged(selected: Boolean) {
        // Switching the card on without card info does not take effect. Inclusion is reset to
        // false and the card editor opens with request code 61000, which onActivityResult handles.
        // Switching off, or on while info is present, is accepted as given.
        logDebug("handleOnBCIncludedSelectionChange(selected: $selected)", "ArticleDetailsFrag")
        businessCardIncluded = selected
        if (selected && businessCardInfo == null) {
            businessCardIncluded = false
            val token = App.preferences.getString("key_user_token", "") ?: ""
            val tenantId = App.preferences.getString("key_user_tenant_id", "") ?: ""
            val tenantName = App.preferences.getString("key_user_tenant_name", "") ?: ""
            val wxAppId = App.preferences.getString("wx_app_id", "") ?: ""
            // Every argument except the fixed ones is read from preferences, with an empty string
            // for a missing key.
            BusinessCardTestActivity.launchFromFragment(
                this,
                App.preferences.getString("wx_mp_id", "") ?: "",
                "RELEASE",
                wxAppId,
                tenantId,
                token,
                tenantName,
                true,
                "",
                61000
            )
        }
        // launchWhenStarted waits until the fragment is started. If the card editor opened, the
        // page is updated after the user returns, with whatever businessCardIncluded holds at that
        // time.
        lifecycleScope.launchWhenStarted {
            webViewBridge?.evaluateJavascript(ArticleJsBridge.cardResultScript(businessCardIncluded))
        }
    }

    /**
     * Primary action of the more menu.
     */
    private fun navigateToArticleEdit() {
        val direction = ArticleDetailsFragment2Directions.toArticleEditFragment()
        findNavController().navigate(direction)
    }

    /**
     * Visibility depends only on whether an article is given. With one, the web view and share
     * button show and the error layout hides; without one, the reverse applies, whatever the code.
     * The code then chooses the error art and text. Codes 200, 1101 and 1103 return early, while
     * -1 and any other code fall through to show the hint and the reload button.
     */
    private fun showArticleState(
        articleStateCode: String,
        articleDetails: ArticleDetails? = null,
        errorMsg: String? = "加载失败"
    ) {
        logDebug("initArticleState code = " + articleStateCode, "ArticleDetailsFrag")

        val isArticleDetails = articleDetails != null

        webView?.isVisible = isArticleDetails
        buttonShare.isVisible = isArticleDetails
        layoutError.isVisible = !isArticleDetails

        when (articleStateCode) {
            "200" -> {
                if (isArticleDetails) {
                    val gson = Gson()
                    // Only these fields reach the page, as one JSON object; null content becomes
                    // an empty string.
                    val params = mapOf(
                        "title" to articleDetails!!.title,
                        "content" to articleDetails.content.orEmpty(),
                        "contentType" to articleDetails.contentType,
                        "resourceInfo" to articleDetails.resourceInfo,
                        "createTime" to articleDetails.createTime,
                        "scanCustomerCount" to articleDetails.scanCustomerCount,
                        "shareCount" to articleDetails.shareCount
                    )
                    webViewBridge?.evaluateJavascript(ArticleJsBridge.loadArticleDataScript(gson.toJson(params)))
                    startHandAnimation()
                } else {
                    stopHandAnimation()
                }
                // Skips the shared tail that would show the error hint and the reload button.
                return
            }
            "-1" -> {
                stopHandAnimation()
                imageView.setImageResource(R.mipmap.img_list_no_network)
                textView.text = "暂无网络"
            }
            "1101" -> {
                stopHandAnimation()
                imageView.setImageResource(R.mipmap.img_article_deleted)
                textView.text = "抱歉，你要访问的页面被作者删除"
                // Deleted and intercepted pages hide both the hint and the reload button, so no
                // retry is offered.
                tvErrorHint.isVisible = false
                btnReload.isVisible = false
                return
            }
            "1103" -> {
                stopHandAnimation()
                imageView.setImageResource(R.mipmap.img_article_intercepted)
                textView.text = "抱歉，你要访问的页面被拦截"
                tvErrorHint.isVisible = false
                btnReload.isVisible = false
                return
            }
            else -> {
                imageView.setImageResource(R.mipmap.img_list_load_error)
                // A null errorMsg falls back to the same default text as the parameter.
                textView.text = errorMsg ?: "加载失败"
            }
        }
        tvErrorHint.isVisible = true
        btnReload.isVisible = true
    }

    /**
     * Called from WebActionHandler on every page title change. The first call fetches card info
     * and the article, and shows a loading dialog only when no article is cached. Later calls show
     * the web view again, restore saved web state when there is any, and reload both.
     */
    private fun loadArticle() {
        if (firstLoad) {
            firstLoad = false
            userViewModel.getCurrInfo()
            if (null == articleDetails) {
                showLoading("加载中", true)
            }
            articleViewModel.loadArticleDetails(
                args.articleId,
                args.articleType == 5
            )
        } else {
            webView?.isVisible = true
            savedState?.let {
                webViewBridge?.restoreState(it)
            }
            userViewModel.getCurrInfo()
            articleViewModel.loadArticleDetails(
                args.articleId,
                args.articleType == 5
            )
        }
    }

    /**
     * Only request 61000, from the card editor, is handled here. On RESULT_OK the card info is
     * fetched again and inclusion is held back until it arrives (see currInfoLive), with the page
     * told false in the meantime. Any other result is only logged, using 200 when no errorCode
     * extra is present.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            61000 -> {
                logDebug("onActivityResult ACTION_EDIT_BUSINESS_CARD", "ArticleDetailsFrag")
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        userViewModel.getCurrInfo()
                        businessCardPending = true
                        businessCardIncluded = false
                        webViewBridge?.evaluateJavascript(ArticleJsBridge.cardResultScript(false))
                    }
                    else -> {
                        val errorCode = data?.getStringExtra("errorCode")?.toInt() ?: 200
                        logDebug(
                            "onActivityResult ACTION_EDIT_BUSINESS_CARD errorCode = " + errorCode,
                            "ArticleDetailsFrag"
                        )
                    }
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the only way out is confirm, which runs onConfirmRun
     * through DialogDismissAction. The first app bar lambda styles the status bar for this dialog
     * with ImmersionBar; the second releases it with destroyImmersionBar.
     */
    private fun showConfirmDialog(title: String, message: String, onConfirmRun: () -> Unit) {
        val dialog = ErrorDialog(requireContext()).apply {
            this.title = title
            this.message = message
            setCancelable(false)
            setConfirmCallback(
                DialogDismissAction(
                    this,
                    onConfirmRun
                )
            )
            setAppBarListeners({
                activity?.let {
                    ImmersionBar.with(it, this@apply).apply {
                        statusBarColor(R.color.colorPrimaryDark)
                        statusBarDarkFont(true)
                        fitsSystemWindows(true)
                    }.init()
                }
            }) {
                this@ArticleDetailsFragment.destroyImmersionBar(this@apply
                )
            }
        }
        dialog.show()
    }

    /**
     * isEditable is passed to ArticleEditDialog. The primary action opens the edit screen; the
     * secondary one asks for confirmation in a WarningDialog first.
     */
    private fun showArticleMenu(isEditable: Boolean) {
        val dialog = ArticleEditDialog(requireContext(), isEditable)
        dialog.setPrimaryAction { navigateToArticleEdit() }
        dialog.setSecondaryAction {
            WarningDialog(requireContext()).apply {
                setMessage("确定要删除该文章？")
                setConfirmAction("删除", CommentRefresher(this@ArticleDetailsFragment))
                show()
            }
        }
        dialog.setAppBarListeners(
            {
                activity?.let {
                    ImmersionBar.with(it, dialog)
                        .apply {
                            statusBarColor(R.color.colorPrimaryDark)
                            statusBarDarkFont(true)
                            fitsSystemWindows(true)
                        }
                        .init()
                }
            },
            { this@ArticleDetailsFragment.destroyImmersionBar(dialog) }
        )
        dialog.show()
    }

    /**
     * Both the article id and the cover image must be non-blank; otherwise a toast is shown and no
     * dialog opens.
     */
    private fun showShareDialog(articleId: String?, coverImg: String?) {
        if (articleId.isNullOrBlank() || coverImg.isNullOrBlank()) {
            showErrorToast("文章异常，分享失败", requireContext())
            return
        }
        ShareTypeDialog(requireContext())
            .apply {
                setOnResult { shareToChat ->
                    logDebug("onSelected isChat = " + shareToChat, "ArticleDetailsFrag")
                    // 获取分享的链接，跳转微信小程序
                    val activity = activity
                    val appWebId = App.preferences.getString("wx_app_web_id", "") ?: ""
                    // Without an ArticleEditActivity that has a wxApi, and a stored web app id, no
                    // share request is made.
                    if (activity !is ArticleEditActivity
                        || activity.wxApi == null
                        || appWebId.isBlank()
                    ) {
                        showErrorToast("找不到对应的微信appId，分享失败", requireContext())
                        return@setOnResult
                    }

                    showLoading("创建分享中")
                    val tokenWeb = App.preferences.getString("key_user_token", "") ?: ""
                    val tenantWebId = App.preferences.getString("key_user_tenant_id", "") ?: ""

                    // Stored before the request, so the share id observer later knows which target
                    // to use.
                    this@ArticleDetailsFragment.shareToChat = shareToChat
                    // Both calls take the same arguments; only the view model method differs with
                    // the chosen target.
                    if (shareToChat) {
                        shareViewModel.createWebArticleChatShare(
                            tokenWeb,
                            tenantWebId,
                            appWebId, // 目标小程序Id
                            articleId, // 分享的文章Id
                            args.articleType == 5, // 是否是企业文章
                            businessCardIncluded
                        )
                    } else {
                        shareViewModel.createWebArticleGroupShare(
                            tokenWeb,
                            tenantWebId,
                            appWebId, // 目标小程序Id
                            articleId, // 分享的文章Id
                            args.articleType == 5, // 是否是企业文章
                            businessCardIncluded
                        )
                    }
                }
                setAppBarListeners(
                    {
                        activity?.let {
                            ImmersionBar.with(it, this@apply)
                                .apply {
                                    statusBarColor(R.color.colorPrimaryDark)
                                    navigationBarColor(R.color.colorSnack)
                                    statusBarDarkFont(true)
                                    fitsSystemWindows(true)
                                }
                                .init()
                        }
                    },
                    {
                        this@ArticleDetailsFragment.destroyImmersionBar(this@apply)
                    }
                )
                show()
            }
    }

    /**
     * Does nothing while a dialog is already showing, so a second call keeps the first message.
     */
    private fun showLoading(message: String, flag: Boolean = false) {
        if (loadingDialog?.isShowing == true) return
        loadingDialog = LoadingDialog(
            requireContext(),
            flag
        ).apply {
            setLoadingTitleText(message)
            setCancelable(false)
            setAppBarListeners({
                // The lambdas read loadingDialog, which is assigned once apply returns and before
                // show. The release lambda clears the field, so the next call builds a new dialog.
                val dialog = loadingDialog!!
                activity?.let {
                    ImmersionBar.with(it, dialog)
                        .apply {
                            statusBarColor(R.color.colorPrimaryDark)
                            navigationBarColor(R.color.colorSnack)
                            statusBarDarkFont(true)
                            fitsSystemWindows(true)
                        }
                        .init()
                }
            }) {
                this@ArticleDetailsFragment.destroyImmersionBar(loadingDialog!!)
                loadingDialog = null
            }
        }
        loadingDialog?.show()
    }

    /**
     * Loops the hand hint: each end posts a restart to the main looper until stopHandAnimation
     * sets the flag. A new drawable is created on every call. If creation returns null, the view
     * is made visible but nothing is animated.
     */
    private fun startHandAnimation() {
        handAnimationStopped = false
        handClick.visibility = View.VISIBLE
        val drawable = AnimatedVectorDrawableCompat.create(requireContext(), R.drawable.vector_hand_click)
        handAnimation = drawable
        if (drawable == null) return
        handClick.setImageDrawable(drawable)
        drawable.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
            private val handler = Handler(Looper.getMainLooper())
            override fun onAnimationEnd(drawable: Drawable?) {
                logDebug("handClickAnimation onAnimationEnd", "ArticleDetailsFrag")
                if (!handAnimationStopped) {
                    // Reads the field rather than the callback's argument, so a drawable the field
                    // no longer refers to is not restarted.
                    val animation = handAnimation ?: return
                    handler.post { animation.start() }
                }
            }

            override fun onAnimationStart(drawable: Drawable?) {
                logDebug("handClickAnimation onAnimationStart", "ArticleDetailsFrag")
                super.onAnimationStart(drawable)
            }
        })
        drawable.start()
    }

    /**
     * The flag is set first, so a pending end callback does not restart the animation. The field
     * is nulled only when the drawable was running; a stopped drawable stays referenced until the
     * next start replaces it.
     */
    private fun stopHandAnimation() {
        handAnimationStopped = true
        handClick.visibility = View.GONE
        val animation = handAnimation ?: return
        animation.clearAnimationCallbacks()
        if (animation.isRunning) {
            animation.stop()
            handAnimation = null
        }
    }

    /**
     * The weak reference lets the fragment be freed while the web client still exists; events
     * after that are dropped. URLs are never overridden, and every title change calls loadArticle.
     */
    class WebActionHandler(fragment: ArticleDetailsFragment) : WebViewListener {
        private val fragmentRef: WeakReference<ArticleDetailsFragment> = WeakReference(fragment)
        override fun onLoaded() {}
        override fun shouldOverrideUrl(url: String?): Boolean { return false }
        override fun onTitleChanged(title: String?) { fragmentRef.get()?.loadArticle() }
    }

    companion object
}
