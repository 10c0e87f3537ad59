/*
 * Shows one article in a web view, or an empty state when the navigation code is 1101 or 1103 or
 * the article URL is blank, and lets the user share it to WeChat. A looping hand-tap animation
 * sits over the page until the read-full button is pressed. That button opens a chat-or-group
 * share dialog, which asks ShareViewModel to create a share, and the share id that returns through
 * chatShareIdLiveData is handed to a background coroutine for the WeChat send. A business-card
 * switch stays disabled until BusinessCardViewModel reports the current card. Turning it on with
 * no card opens a card editor, and a successful edit re-fetches the card and checks the switch.
 * Errors from both view models become confirm dialogs for codes 502, 401, 403 and 511, and a toast
 * for any other code.
 */
package com.fenlenex.hxxfapp.ui.article.web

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
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.navArgs
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import app.attributes.logDebug
import app.attributes.showErrorToast
import app.ui.article.adapter.ArticleDetailsWebFragmentArgs
import app.push.click.ConnectionSensitiveFragment
import app.businesscard.share.BusinessCardViewModel
import app.businesscard.share.ShareViewModel
import app.ui.dialog.ErrorDialog
import app.ui.dialog.LoadingDialog
import app.ui.dialog.ShareTypeDialog
import f.k.a.p.webview.WebViewBridge
import f.k.a.p.webview.WebViewHolder
import f.k.a.p.webview.WebViewListener
import app.webview.client.bind
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.ArticleDetails
import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult
import com.fenlenex.hxxfapp.ui.businesscard.BusinessCardTestActivity
import com.fenlenex.hxxfapp.wedgit.webview.origin.ActionCancelableWebView
import com.tencent.mm.opensdk.openapi.IWXAPI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Sharing goes ahead only when the hosting activity is an ArticleBuildWebActivity with a non-null
 * wxApi and a non-blank web app id is stored in preferences.
 */
class ArticleDetailsWebFragment : ConnectionSensitiveFragment() {
    /**
     * Assigned in initViews and destroyed and nulled in onDestroyView. Every other use goes
     * through safe calls, so calls made after the view is gone do nothing.
     */
    private var webView: ActionCancelableWebView? = null

    /**
     * Pages load through this holder, not the web view directly. It is null after onDestroyView,
     * so a late loadUrl call is a no-op.
     */
    private var jsBridge: WebViewHolder? = null

    /**
     * The share model is activity-scoped and shared with the host activity, while the card model
     * is scoped to this fragment through the owner lambda.
     */
    private val shareViewModel: ShareViewModel by activityViewModels()
    private val businessCardViewModel: BusinessCardViewModel by viewModels({ this })

    // 分享给好友
    private var isChatShare: Boolean = true

    /**
     * Null until currInfoLive delivers a card. While it is null, turning the switch on sends the
     * user to the card editor instead.
     */
    private var businessCardInfo: CurrentBusinessCardInfoResult? = null

    /**
     * Set only after the card editor returns RESULT_OK and never reset here. From then on, every
     * delivered card also checks the switch.
     */
    private var businessCardChanged = false

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.frag_article_details_web, container, false)

    /**
     * initViews runs before observeViewModels, so the web view, the bridge and the switch listener
     * exist before the card fetch starts and the switch is disabled.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as AppCompatActivity).setSupportActionBar(
            requireView().findViewById(R.id.toolbar)
        )
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }
        initViews(view)
        observeViewModels()
    }

    /**
     * The web view is detached from its parent before destroy(), and its action-menu callback is
     * cleared and JavaScript turned off first. stopHandAnimation must run before
     * super.onDestroyView because it calls requireView().
     */
    override fun onDestroyView() {
        (webView?.parent as? ViewGroup)?.removeView(webView)
        webView?.onActionMenuCreate = null
        webView?.stopLoading()
        webView?.settings?.javaScriptEnabled = false
        webView?.clearHistory()
        webView?.clearView()
        webView?.removeAllViews()
        webView?.destroy()
        webView = null
        jsBridge = null

        stopHandAnimation()
        super.onDestroyView()
    }

    /**
     * handAnimStopped is read by the animation end callback to break the replay loop.
     * stopHandAnimation sets it to true and startHandAnimation sets it back to false.
     */
    private var handAnimation: AnimatedVectorDrawableCompat? = null
    private var handAnimStopped = false

    /**
     * At most one loading dialog is kept. showLoadingDialog returns early while one is showing,
     * its second app-bar listener sets this back to null, and the result and error observers
     * dismiss it.
     */
    internal var loadingDialog: LoadingDialog? = null

    /**
     * Navigation arguments that supply webArticle and code.
     */
    private val detailsViewModel: ArticleDetailsWebFragmentArgs by navArgs()

    private fun initViews(view: View) {
        // Pressing read-full ends the hand hint for good on this view and goes straight to the
        // share-type choice.
        requireView().findViewById<Button>(R.id.btn_read_full).setOnClickListener {
            stopHandAnimation()
            showShareDialog()
        }

        // 显示H5页面
        webView = view.findViewById(R.id.webview)
        // The listener's callbacks are empty, and shouldOverrideUrl returns false for every URL.
        val bridge: WebViewBridge = webView!!.bind(object : WebViewListener {
            override fun onLoaded() {}

            override fun shouldOverrideUrl(url: String?): Boolean = false

            override fun onTitleChanged(title: String?) {}
        })
        // The holder is attached to the activity here and kept for loading URLs in
        // initArticleState.
        jsBridge = WebViewHolder(bridge).apply { attach(requireActivity()) }

        webView!!.handleActionMode = false

        val webArticle = detailsViewModel.webArticle
        val code = detailsViewModel.code
        initArticleState(code ?: "200", webArticle?.resourceUrl)

        requireView().findViewById<SwitchCompat>(R.id.sc_share_bc)
            .setOnClickListener {
                logDebug("sc_share_bc checked = ${requireView().findViewById<SwitchCompat>(R.id.sc_share_bc).isChecked}", TAG)
                // By the time the click listener runs, the switch has already toggled. If it was
                // turned on while no card is known, it is flipped back off and the editor opens
                // with request code ACTION_EDIT_BUSINESS_CARD. Turning it off, or on while a card
                // exists, keeps the toggled state.
                if (requireView().findViewById<SwitchCompat>(R.id.sc_share_bc).isChecked && businessCardInfo == null) {
                    requireView().findViewById<SwitchCompat>(R.id.sc_share_bc).isChecked = false
                    // Each missing preference falls back to an empty string, so the editor always
                    // receives non-null values.
                    val utp = App.preferences.getString("key_user_token", "") ?: ""
                    val utid = App.preferences.getString("key_user_tenant_id", "") ?: ""
                    val utname = App.preferences.getString("key_user_tenant_name", "") ?: ""
                    val wxAppId = App.preferences.getString("wx_app_id", "") ?: ""
                    BusinessCardTestActivity.launchFromFragment(
                        this,
                        "WX_MINI_PROGRAM_ORIGINAL_ID",
                        "RELEASE",
                        wxAppId,
                        utid,
                        utp,
                        utname,
                        true,
                        "",
                        ACTION_EDIT_BUSINESS_CARD
                    )
                }
            }
    }

    private fun observeViewModels() {
        // A null content ends the observer early. Otherwise the loading dialog is dismissed, and
        // the host, wxApi and app-id checks from showShareDialog are repeated. The stored
        // isChatShare picks chat or group, and webArticle was already checked as non-null before
        // the share request was made.
        shareViewModel.chatShareIdLiveData
            .observe(viewLifecycleOwner, Observer {
                val data: String = it.getContentIfNotHandled() ?: return@Observer
                loadingDialog?.dismiss()
                val activity = activity
                val newAppId = App.preferences.getString(WX_WEB_APP_ID, "")
                if (activity !is ArticleBuildWebActivity ||
                    activity.wxApi == null ||
                    newAppId.isNullOrBlank()
                ) {
                    showErrorToast("找不到对应的微信appId，分享失败", requireContext())
                    return@Observer
                }
                shareToWeChat(isChatShare, detailsViewModel.webArticle!!, activity.wxApi!!, data)
            })

        // The first element of the pair is the code and the second is the toast text. 502, 401 or
        // 403, and 511 each get a blocking dialog whose confirm action is built from the fragment
        // and the error pair. Any other code, such as "500", only shows the toast.
        shareViewModel.errorLiveData
            .observe(viewLifecycleOwner, Observer {
                val errorResult: Pair<String, String> = it.getContentIfNotHandled() ?: return@Observer
                loadingDialog?.dismiss()
                when {
                    errorResult.first == "502" -> {
                        showConfirmDialog(
                            "后台服务异常", "您的登录状态已失效 请切换到个人版",
                            FinishWithErrorSecond(this@ArticleDetailsWebFragment, errorResult)
                        )
                    }

                    errorResult.first == "401" || errorResult.first == "403" -> {
                        showConfirmDialog(
                            "登录状态已失效", "您的登录状态已失效，请重新登录！",
                            FinishWithError(this@ArticleDetailsWebFragment, errorResult)
                        )
                    }

                    errorResult.first == "511" -> {
                        showConfirmDialog(
                            "温馨提示", "你已退出该企业 请切换到个人版",
                            FinishWithErrorThird(this@ArticleDetailsWebFragment, errorResult)
                        )
                    }

                    else -> {
                        showErrorToast(errorResult.second, requireContext())
                    }
                }
            })

        // Every delivery re-enables the switch. A null content unchecks it. A card checks it only
        // after a successful edit, so a card present at first load leaves the switch as the user
        // set it.
        businessCardViewModel.currInfoLive.observe(viewLifecycleOwner, Observer {
            businessCardInfo = it.getContentIfNotHandled()
            requireView().findViewById<SwitchCompat>(R.id.sc_share_bc).isEnabled = true
            if (businessCardInfo == null) {
                requireView().findViewById<SwitchCompat>(R.id.sc_share_bc).isChecked = false
            } else {
                if (businessCardChanged) {
                    requireView().findViewById<SwitchCompat>(R.id.sc_share_bc).isChecked = true
                }
            }
        })

        // Card errors use the same code-to-dialog mapping as share errors, but each case has its
        // own confirm action type.
        businessCardViewModel.errorInfoLive.observe(viewLifecycleOwner, Observer {
            val errorResult: Pair<String, String> = it.getContentIfNotHandled() ?: return@Observer
            loadingDialog?.dismiss()
            when {
                errorResult.first == "502" -> {
                    showConfirmDialog(
                        "后台服务异常", "您的登录状态已失效 请切换到个人版",
                        FinishWithErrorFifth(this@ArticleDetailsWebFragment, errorResult)
                    )
                }

                errorResult.first == "401" || errorResult.first == "403" -> {
                    showConfirmDialog(
                        "登录状态已失效", "您的登录状态已失效，请重新登录！",
                        FinishWithErrorFourth(this@ArticleDetailsWebFragment, errorResult)
                    )
                }

                errorResult.first == "511" -> {
                    showConfirmDialog(
                        "温馨提示", "你已退出该企业 请切换到个人版",
                        FinishWithErrorSixth(this@ArticleDetailsWebFragment, errorResult)
                    )
                }

                else -> {
                    showErrorToast(errorResult.second, requireContext())
                }
            }
        })
        // The switch is disabled right after the fetch request and stays that way until
        // currInfoLive re-enables it.
        businessCardViewModel.getCurrInfo()
        requireView().findViewById<SwitchCompat>(R.id.sc_share_bc).isEnabled = false
    }

    /**
     * Codes 1101 (deleted) and 1103 (intercepted) hide the web view, the operation bar and the
     * read-full button and show the empty layout with a matching image and text. Every other code
     * shows either the page or the empty layout, depending on whether the URL is blank.
     */
    private fun initArticleState(
        code: String,
        url: String?
    ) {
        logDebug("initArticleState code = $code", TAG)
        when (code) {
            "1101" -> {
                webView?.isVisible = false
                requireView().findViewById<LinearLayout>(R.id.ll_oper).isVisible = false
                requireView().findViewById<Button>(R.id.btn_read_full).isVisible = false
                requireView().findViewById<LinearLayout>(R.id.ll_empty).isVisible = true
                stopHandAnimation()
                requireView().findViewById<AppCompatImageView>(R.id.convert_image)
                    .setImageResource(R.mipmap.img_article_deleted)
                requireView().findViewById<TextView>(R.id.tv_not_found).setText("抱歉，你要访问的页面被作者删除")
            }
            "1103" -> {
                webView?.isVisible = false
                requireView().findViewById<LinearLayout>(R.id.ll_oper).isVisible = false
                requireView().findViewById<Button>(R.id.btn_read_full).isVisible = false
                requireView().findViewById<LinearLayout>(R.id.ll_empty).isVisible = true
                stopHandAnimation()
                requireView().findViewById<AppCompatImageView>(R.id.convert_image)
                    .setImageResource(R.mipmap.img_article_intercepted)
                requireView().findViewById<TextView>(R.id.tv_not_found).setText("抱歉，你要访问的页面被拦截")
            }
            else -> {
                val resourceUrl = url
                val isUrlValid: Boolean = !resourceUrl.isNullOrBlank()
                webView?.isVisible = isUrlValid
                requireView().findViewById<LinearLayout>(R.id.ll_oper).isVisible = isUrlValid
                requireView().findViewById<Button>(R.id.btn_read_full).isVisible = isUrlValid
                requireView().findViewById<LinearLayout>(R.id.ll_empty).isVisible = !isUrlValid
                // With no URL, the hand hint is stopped and nothing is loaded.
                if (!isUrlValid) {
                    stopHandAnimation()
                    return
                }
                val loadUrl =
                    if (resourceUrl!!.startsWith("http", true)) resourceUrl else "https://$resourceUrl"
                jsBridge?.loadUrl(loadUrl)
                // The hand animation starts from the web view's message queue, so it begins after
                // the visibility changes above have been processed.
                webView?.post {
                    startHandAnimation()
                }
            }
        }
    }

    /**
     * Cancel is disabled, so only the confirm button closes the dialog. confirmFun is wrapped
     * together with the dialog in DismissDialogAction. The first app-bar listener styles the
     * status bar only while the fragment still has an activity, and the second tears that styling
     * down for this dialog.
     */
    private fun showConfirmDialog(title: String, message: String, confirmFun: () -> Unit) {
        ErrorDialog(requireContext()).apply {
            this.title = title
            this.message = message
            setCancelable(false)
            setConfirmCallback(DismissDialogAction(this, confirmFun))
            setAppBarListeners({
                ImmersionBar.with(this@ArticleDetailsWebFragment.activity ?: return@setAppBarListeners, this)
                    .statusBarColor(R.color.colorPrimaryDark)
                    .statusBarDarkFont(true).fitsSystemWindows(true)
                    .init()
            }, {
                this@ArticleDetailsWebFragment.destroyImmersionBar(this)
            })
            show()
        }
    }

    /**
     * isChat is passed through to LoadingDialog. The only caller here uses the default of false.
     */
    private fun showLoadingDialog(message: String, isChat: Boolean = false) {
        if (this.loadingDialog != null && loadingDialog!!.isShowing) return
        loadingDialog = LoadingDialog(requireContext(), isChat)
        loadingDialog!!.setLoadingTitleText(message)
        loadingDialog!!.setCancelable(false)
        loadingDialog!!.setAppBarListeners({
            ImmersionBar.with(this@ArticleDetailsWebFragment.activity ?: return@setAppBarListeners, loadingDialog!!)
                    .statusBarColor(R.color.colorPrimaryDark)
                    .navigationBarColor(R.color.colorSnack)
                    .statusBarDarkFont(true).fitsSystemWindows(true)
                    .init()
        }, {
            this@ArticleDetailsWebFragment.destroyImmersionBar(loadingDialog!!)
            loadingDialog = null
        })
        loadingDialog!!.show()
    }

    /**
     * Checks run in order: host and app id first, then the article's id source, resourceUrl and
     * coverImg. Only then is the loading dialog shown.
     */
    private fun showShareDialog() {
        ShareTypeDialog(requireContext()).apply {
            setOnResult { isChat: Boolean ->
                logDebug("onSelected isChat = $isChat", TAG)
                val activity = this@ArticleDetailsWebFragment.activity
                val newAppId = App.preferences.getString(WX_WEB_APP_ID, "")
                if (activity !is ArticleBuildWebActivity ||
                    activity.wxApi == null ||
                    newAppId.isNullOrBlank()
                ) {
                    showErrorToast("找不到对应的微信appId，分享失败", requireContext())
                    return@setOnResult
                }

                if (detailsViewModel.webArticle == null ||
                    detailsViewModel.webArticle!!.resourceUrl.isNullOrBlank() ||
                    detailsViewModel.webArticle!!.coverImg.isNullOrBlank()
                ) {
                    showErrorToast("文章异常，分享失败", requireContext())
                    return@setOnResult
                }

                showLoadingDialog("创建分享中")
                val strUserToken: String = App.preferences.getString("key_user_token", "")?: ""
                val utid: String = App.preferences.getString("key_user_tenant_id", "")?: ""
                // isChatShare is stored before the request so the chatShareIdLiveData observer
                // later sends the same kind of share. addCard reads the switch at the moment of
                // selection.
                this@ArticleDetailsWebFragment.isChatShare = isChat
                if (isChat) {
                    shareViewModel.createWebArticleChatShare(
                        strUserToken, utid, newAppId,
                        detailsViewModel.webArticle!!.id.toString(),
                        addCard = requireView().findViewById<SwitchCompat>(R.id.sc_share_bc).isChecked
                    )
                } else {
                    shareViewModel.createWebArticleGroupShare(
                        strUserToken, utid, newAppId,
                        detailsViewModel.webArticle!!.id.toString(),
                        addCard = requireView().findViewById<SwitchCompat>(R.id.sc_share_bc).isChecked
                    )
                }
            }
            setAppBarListeners({
                ImmersionBar.with(this@ArticleDetailsWebFragment.activity ?: return@setAppBarListeners, this)
                        .statusBarColor(R.color.colorPrimaryDark)
                        .navigationBarColor(R.color.colorSnack)
                        .statusBarDarkFont(true).fitsSystemWindows(true)
                        .init()
            }, {
                this@ArticleDetailsWebFragment.destroyImmersionBar(this)
            })
            show()
        }
    }

    /**
     * The send runs on GlobalScope with the IO dispatcher, so it is not tied to this fragment's
     * lifecycle. The coroutine block object receives the fragment itself.
     */
    private fun shareToWeChat(
            isChat: Boolean,
            webArticle: ArticleDetails,
            iwxapi: IWXAPI,
            shareId: String
    ) {
        GlobalScope.launch(Dispatchers.IO,
            block = ShareArticleCoroutine(webArticle, shareId, iwxapi, isChat, this)
        )
    }

    /**
     * If the drawable cannot be created, the method returns with the hand icon visible but no
     * animation set.
     */
    private fun startHandAnimation() {
        handAnimStopped = false
        requireView().findViewById<AppCompatImageView>(R.id.iv_hand_click).isVisible = true
        handAnimation = AnimatedVectorDrawableCompat.create(requireContext(), R.drawable.vector_hand_click)
        val handAnimation = handAnimation ?: return
        requireView().findViewById<AppCompatImageView>(R.id.iv_hand_click).setImageDrawable(handAnimation)
        val HAND_ANIM_TAG = "ArtDetailsWebFrag"
        handAnimation.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
            private val handler = Handler(Looper.getMainLooper())
            // 动画结束后重新播放，直到被停止
            override fun onAnimationEnd(drawable: Drawable?) {
                logDebug("handClickAnimation onAnimationEnd", HAND_ANIM_TAG)
                if (handAnimStopped) return
                val animation = this@ArticleDetailsWebFragment.handAnimation ?: return
                handler.post { animation.start() }
            }

            override fun onAnimationStart(drawable: Drawable?) {
                logDebug("handClickAnimation onAnimationStart", HAND_ANIM_TAG)
                super.onAnimationStart(drawable)
            }
        })
        handAnimation.start()
    }

    /**
     * The flag is set first so that an end callback already queued will not restart the animation.
     * The field is nulled only when the animation was running. Otherwise it keeps the stopped
     * drawable with its callbacks cleared.
     */
    private fun stopHandAnimation() {
        handAnimStopped = true
        requireView().findViewById<AppCompatImageView>(R.id.iv_hand_click).isVisible = false
        val handAnimation = handAnimation ?: return
        handAnimation.clearAnimationCallbacks()
        if (handAnimation.isRunning) {
            handAnimation.stop()
            this.handAnimation = null
        }
    }

    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        // On RESULT_OK the card is fetched again and the switch is disabled until currInfoLive
        // delivers. Any other result is only logged, with errorCode defaulting to 200 when the
        // extra is missing.
        if (requestCode == ACTION_EDIT_BUSINESS_CARD) {
            logDebug("onActivityResult ACTION_EDIT_BUSINESS_CARD", TAG)
            if (resultCode == Activity.RESULT_OK) {
                businessCardViewModel.getCurrInfo()
                businessCardChanged = true
                requireView().findViewById<SwitchCompat>(R.id.sc_share_bc).isEnabled = false
            } else {
                val errorCode = data?.getStringExtra("errorCode")?.toInt() ?: 200
                logDebug("onActivityResult ACTION_EDIT_BUSINESS_CARD errorCode = $errorCode", TAG)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * ACTION_EDIT_BUSINESS_CARD is 61000, which fits within the 16-bit limit Android places on
     * fragment request codes. WX_WEB_APP_ID is the preference key checked before every share.
     */
    companion object {
        private const val TAG = "ArtDetailsWebFrag"
        private const val WX_WEB_APP_ID = "wx_app_web_id"
        private const val ACTION_EDIT_BUSINESS_CARD = 61000
    }
}
