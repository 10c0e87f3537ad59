/*
 * Runs the business card screen. It draws the user's card in one of several template layouts and
 * fills in the personal intro, video and photo sections. Each edit tap goes to a navigation
 * destination, carrying the current card plus the tenant id and token from the nav args. Control
 * runs in a chain: onViewCreated first renders from the nav-arg extraData, then observes the view
 * models and calls loadCurrentUser. The authResult observer resolves the active tenant, sets up
 * the WeChat API and the tenant name, and then calls getCurrInfo. currInfoLive then rebinds every
 * section. currentCard is the shared state that click handlers, navigation and updateCard all
 * read, and updateCard overwrites it.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult
import com.fenlenex.libraries.videoplayer.SimplePlayerActivity
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import app.ui.dialog.AudioOptionDialog
import app.ui.dialog.ErrorDialog
import app.ui.dialog.LoadingDialog
import app.guide.dialog.EditCardGuideDialog
import app.attributes.logDebug
import app.attributes.showErrorToast
import app.push.click.ConnectionSensitiveFragment
import app.businesscard.nav.BusinessCardDirections
import app.businesscard.nav.BusinessCardGeneralFragmentArgs
import ui.businesscard.holders.BusinessCardViewHolder
import ui.businesscard.holders.CardPhotoHolder
import ui.businesscard.holders.PersonalIntroViewHolder
import ui.businesscard.holders.VideoCardHolder
import app.businesscard.share.AuthInfoViewModel
import app.businesscard.share.BusinessCardViewModel
import app.util.ShareWx
import app.guide.GuideHelper
import com.tencent.bugly.crashreport.CrashReport
import com.gyf.immersionbar.ktx.destroyImmersionBar
import com.gyf.immersionbar.ImmersionBar

/**
 * Log tag passed to logDebug in onViewCreated.
 */
private const val TAG = "BCGeneralFrag"

class BusinessCardGeneralFragment : ConnectionSensitiveFragment() {
    // 个人介绍部分
    private var personalIntroPart: PersonalIntroViewHolder? = null

    // 视频部分
    private var videoPart: VideoCardHolder? = null

    // 照片部分
    private var photoPart: CardPhotoHolder? = null

    // 用户头像
    private var headerUri: Uri? = null

    // 加载进度条
    private var loadingDialog: LoadingDialog? = null

    /**
     * Card being displayed. Null means no card has been created. It is replaced by updateCard and
     * by the currInfoLive observer, and every navigation action passes it on.
     */
    private var currentCard: CurrentBusinessCardInfoResult? = null
    /**
     * Provides extraData for the first render, tenantId and token for every navigation, and mpId
     * and mpType for launching the mini program.
     */
    private val args: BusinessCardGeneralFragmentArgs by navArgs()
    /**
     * Obtained through activityViewModels, so the instance belongs to the host activity rather
     * than to this fragment's view.
     */
    private val cardViewModel: BusinessCardViewModel by activityViewModels()
    private val sharedViewModel: AuthInfoViewModel by activityViewModels()

    /**
     * Holder for the currently inflated card template. Its bitmaps are recycled before it is
     * replaced in updateCard and again in onDestroyView.
     */
    private var cardView: BusinessCardViewHolder? = null
    /**
     * Scroll offset read from saved state. It is applied once after card data is first displayed
     * and then reset to 0, so later updates do not jump the page.
     */
    private var pendingScrollY = 0

    /**
     * Stays null until the authResult observer calls initWxApi. The preview observer checks for
     * this before launching the mini program.
     */
    private var wxApi: IWXAPI? = null

    // 当前企业名称（由 authResult 回调写入）
    private var tenantName: String = "匿名企业"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_business_card_general, container, false)
    }

    /**
     * Drops every view holder because they reference views destroyed with this view. Bitmaps are
     * recycled before the holder reference is cleared.
     */
    override fun onDestroyView() {
        cardView?.recycleBitmaps()
        cardView = null
        personalIntroPart?.resetPlayIcon()
        personalIntroPart = null
        videoPart = null
        photoPart = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Falls back to 0 when the view no longer exists. The "scrollHeight" key must match the
        // one read in onViewCreated.
        val scrollY = view?.findViewById<NestedScrollView>(R.id.scroll_view)?.scrollY ?: 0
        outState.putInt("scrollHeight", scrollY)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tags crash reports with a scene id for this screen.
        CrashReport.setUserSceneTag(requireContext(), 174280)
        super.onViewCreated(view, savedInstanceState)
        // A missing key or a missing bundle both yield 0, which means nothing is restored.
        pendingScrollY = savedInstanceState?.getInt("scrollHeight") ?: 0
        logDebug("onViewCreated", TAG)
        // Views and holders are created before observers are attached, so an observer delivered
        // immediately finds its holders in place. loadCurrentUser starts the auth → getCurrInfo
        // chain.
        initViews()
        observeViewModels()
        sharedViewModel.loadCurrentUser()
    }

    /**
     * 初始化微信 API 并注册应用。
     */
    private fun initWxApi(appId: String?) {
        // Called again on every auth result, replacing any previous API instance with one built
        // for the resolved app id.
        wxApi = WXAPIFactory.createWXAPI(requireContext(), appId, true)
        wxApi?.registerApp(appId)
    }

    private fun initViews() {
        (requireActivity() as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar))
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }
        requireView().findViewById<Button>(R.id.btn_preview).setOnClickListener {
            // Preview is offered only when the card has a non-blank name. The card id is sent as a
            // string, or as an empty string if the id is absent.
            if (currentCard?.businessCardName == null || currentCard?.businessCardName.isNullOrBlank()) {
                showErrorToast("请先创建个人名片", requireContext())
            } else {
                showLoading()
                cardViewModel.createPreview(currentCard?.id?.toString() ?: "")
            }
        }
        // Initial completeness comes from the nav args, defaulting to 0. The label copies the
        // bar's value, so an integrity of 40 shows "40%".
        requireView().findViewById<ProgressBar>(R.id.progress_integrity).progress = args.extraData?.businessCardExtDTO?.integrity ?: 0
        requireView().findViewById<TextView>(R.id.tv_integrity).text = "${requireView().findViewById<ProgressBar>(R.id.progress_integrity).progress}%"
        requireView().findViewById<LinearLayout>(R.id.layout_edit_info).setOnClickListener {
            navigateToEditInfo()
        }

        // 如果当前用户没有商务名片则显示默认模板
        if (args.extraData?.businessCardName != null && !args.extraData?.businessCardName.isNullOrBlank()) {
            // Renders the card passed in the nav args immediately, before network data arrives.
            bindCardInfo(args.extraData!!)
        } else {
            showEmptyState()
        }
        // Section holders are built after bindCardInfo or showEmptyState, so they read the
        // currentCard that updateCard just set.
        initIntroPart()
        initVideoPart()
        initPhotoPart()
        showGuideDialog()
    }

    /** 需要时展示编辑名片引导弹窗 */
    private fun showGuideDialog() {
        if (GuideHelper.consumeEditBcGuide()) {
            EditCardGuideDialog(requireContext()).show()
        }
    }

    private fun initPhotoPart() {
        // Both the empty-state tap and the edit tap open the photo editor.
        photoPart = CardPhotoHolder(requireView().findViewById<LinearLayout>(R.id.part_photo)).apply {
            onEmptyClick = { navigateToEditPhoto() }
            onEditClick = { navigateToEditPhoto() }
        }
        updatePhotos(currentCard)
    }

    private fun initIntroPart() {
        personalIntroPart = PersonalIntroViewHolder(requireView().findViewById<LinearLayout>(R.id.part_personal_intro)).apply {
            onIntroEdit = { navigateToHeader() }
            onEducationEdit = { navigateToSelfIntro() }
            // With no recorded voice, the recorder opens directly. Otherwise a dialog offers to
            // re-record or delete the recording.
            onVoiceEdit = {
                if (currentCard?.businessCardExtDTO?.selfVoiceUrl.isNullOrBlank()) {
                    navigateToEditVoice()
                } else {
                    showSharePopup()
                }
            }
            onHometownEdit = { navigateToEditPersonal() }
        }
        updateHeaderInfo(currentCard)
    }

    private fun initVideoPart() {
        videoPart = VideoCardHolder(requireView().findViewById<LinearLayout>(R.id.part_video)).apply {
            // The video URL is read from currentCard at click time, not when the holder is built.
            onPlayClick = {
                SimplePlayerActivity.start(this@BusinessCardGeneralFragment, currentCard?.businessCardExtDTO?.selfVideoUrl!!)
            }
            onEditClick = { navigateToEditVideo() }
            onEmptyClick = { navigateToEditVideo() }
        }
        updateVideo(currentCard)
    }

    private fun observeViewModels() {
        // Rendering uses peekContent, not the result of getContentIfNotHandled, so the card is
        // rebound whether or not the event was already handled.
        cardViewModel.currInfoLive.observe(viewLifecycleOwner) { payload ->
            payload.getContentIfNotHandled()
            val next = payload.peekContent()
            loadingDialog?.dismiss()
            currentCard = next
            // A null result falls back to the empty default template.
            if (next == null) {
                showEmptyState()
            } else {
                bindCardInfo(next)
            }
            // 更新完成度统计
            requireView().findViewById<ProgressBar>(R.id.progress_integrity).progress = currentCard?.businessCardExtDTO?.integrity ?: 0
            requireView().findViewById<TextView>(R.id.tv_integrity).text = "${requireView().findViewById<ProgressBar>(R.id.progress_integrity).progress}%"
            // Passes the avatar URI from the auth result so the voice section keeps its header
            // image.
            updateHeaderInfo(currentCard, headerUri)
            updateVideo(currentCard)
            updatePhotos(currentCard)
            // Restore saved scroll position after data is displayed
            if (pendingScrollY > 0) {
                // Restoring only after the content is bound ensures the page is tall enough to
                // reach the saved offset.
                requireView().findViewById<NestedScrollView>(R.id.scroll_view).scrollTo(0, pendingScrollY)
                pendingScrollY = 0
            }
        }
        cardViewModel.previewMessageLive.observe(viewLifecycleOwner) { payload ->
            val pageId = payload.getContentIfNotHandled()
            if (pageId != null) {
                loadingDialog?.dismiss()
                // A page id of 88, for example, produces "pages/index/index?previewPageId=88". It
                // is opened in the mini program identified by mpId and mpType.
                val path = "pages/index/index?previewPageId=$pageId"
                // 微信未初始化时提示错误
                val api = wxApi
                if (api == null) {
                    showErrorToast("注册微信失败，请稍后尝试", requireContext())
                } else {
                    ShareWx.launchMiniProgram(api, args.mpId, path, args.mpType)
                }
            }
        }
        cardViewModel.errorInfoLive.observe(viewLifecycleOwner) { payload ->
            val pair = payload.getContentIfNotHandled()
            if (pair != null) {
                loadingDialog?.dismiss()
                // Code "401" (login expired) and code "511" (left the enterprise) each open a
                // blocking confirm dialog with their own finish action. Any other code shows its
                // message as a toast.
                when (pair.first) {
                    "401" -> showConfirmDialog("登录状态已失效", "您的登录状态已失效，请重新登录！", GeneralFinishWithCode401(this))
                    "511" -> showConfirmDialog("温馨提示", "你已退出该企业 请切换到个人版", GeneralFinishWithCode511(this))
                    else -> showErrorToast(pair.second, requireContext())
                }
            }
        }
        sharedViewModel.authResult.observe(viewLifecycleOwner) { payload ->
            val authResult = payload.getContentIfNotHandled()
            if (authResult != null) {
                loadingDialog?.dismiss()
                // A null headImg leaves headerUri null, and the intro then falls back to
                // Uri.EMPTY.
                headerUri = authResult.headImg?.let { Uri.parse(it) }
                updateHeaderInfo(currentCard, headerUri)
                // 计算当前激活租户的企业名
                val resolvedName = if (authResult.activeTenantId.isNullOrBlank()
                    || authResult.activeTenantId == authResult.tenantId
                ) {
                    // This branch runs when there is no active tenant or the active tenant is the
                    // user's own. It uses the auth result's own WeChat app id and a fixed company
                    // name.
                    initWxApi(authResult.wechatOpenAppId)
                    "示例企业"
                } else {
                    // For an active tenant "t2" on a user whose tenantId is "t1", the entry whose
                    // tenantId is "t2" is taken from tenantInfos. Its app id and name are then
                    // used, with a fixed fallback name.
                    val activeTenant = authResult.tenantInfos.find { authResult.activeTenantId == it.tenantId }!!
                    initWxApi(activeTenant.wechatOpenAppId)
                    activeTenant.name ?: "匿名企业"
                }
                // Set before getCurrInfo so that the resulting updateCard writes this name into
                // the card's company field.
                tenantName = resolvedName
                cardViewModel.getCurrInfo()
            }
        }
        // Same error-code mapping as the card view model, but with the auth-specific finish
        // actions.
        sharedViewModel.errorMessage.observe(viewLifecycleOwner) {
            val pair = it.getContentIfNotHandled()
            if (pair != null) {
                loadingDialog?.dismiss()
                when (pair.first) {
                    "401" -> showConfirmDialog("登录状态已失效", "您的登录状态已失效，请重新登录！", GeneralFinishWithAuthCode401(this))
                    "511" -> showConfirmDialog("温馨提示", "你已退出该企业 请切换到个人版", GeneralFinishWithAuthCode511(this))
                    else -> showErrorToast(pair.second, requireContext())
                }
            }
        }
    }

    /**
     * 个人名片尚未创建时使用默认样式
     */
    private fun showEmptyState() {
        // Hides the statistics line and the edit entry, then renders the default template with no
        // card.
        requireView().findViewById<TextView>(R.id.tv_card_statistics).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.layout_edit_info).visibility = View.GONE
        updateCard()
    }

    /**
     * 个人名片创建后，绑定名片信息到控件上
     */
    private fun bindCardInfo(result: CurrentBusinessCardInfoResult) {
        requireView().findViewById<TextView>(R.id.tv_card_statistics).visibility = View.VISIBLE
        // For example, 3 shares, 10 scans and 1 phone exchange produce "3推广 · 10浏览 · 获取1电话号".
        requireView().findViewById<TextView>(R.id.tv_card_statistics).text = String.format("%d推广 · %d浏览 · 获取%d电话号", result.shareCount, result.scanCount, result.interchangePhoneCount)
        requireView().findViewById<LinearLayout>(R.id.layout_edit_info).visibility = View.VISIBLE
        updateCard(result)
    }

    private fun showSharePopup() {
        // The secondary action deletes the recording and saves. The primary action opens the
        // recorder. Status bar styling is applied when the dialog shows and removed when it
        // closes.
        val dialog = AudioOptionDialog(requireContext())
        dialog.setSecondaryAction {
            resetCardAndSave()
        }
        dialog.setPrimaryAction {
            navigateToEditVoice()
        }
        dialog.setAppBarListeners({
            activity?.let {
                val builder = ImmersionBar.with(it, dialog)
                builder.barColor(R.color.colorPrimaryDark)
                builder.statusBarDarkFont(true)
                builder.fitsSystemWindows(true)
                builder.init()
            }
        }) {
            this.destroyImmersionBar(dialog)
        }
        dialog.show()
    }

    private fun showLoading() {
        // A new dialog is created only when none is showing, so repeated taps do not stack
        // dialogs. The destroy callback nulls loadingDialog, so the observers' later dismiss calls
        // do nothing.
        if (loadingDialog?.isShowing != true) {
            loadingDialog = LoadingDialog(requireContext())
            loadingDialog?.setCancelable(false)
            loadingDialog?.setAppBarListeners({
                // 显示前的操作
                val dialog = loadingDialog!!
                activity?.let {
                    val builder = ImmersionBar.with(it, dialog)
                    builder.statusBarColor(R.color.colorPrimaryDark)
                    builder.navigationBarColor(R.color.colorSnack)
                    builder.statusBarDarkFont(true)
                    builder.fitsSystemWindows(true)
                    builder.init()
                }
            }) {
                // 销毁前的操作
                this.destroyImmersionBar(loadingDialog!!)
                loadingDialog = null
            }
            loadingDialog?.show()
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must confirm. The confirm callback is built from
     * the dialog together with onClick.
     */
    private fun showConfirmDialog(title: String, msg: String, onClick: () -> Unit) {
        val dialog = ErrorDialog(requireContext())
        dialog.title = title
        dialog.message = msg
        dialog.setCancelable(false)
        dialog.setConfirmCallback(GeneralDialogDismissAction(dialog, onClick))
        dialog.setAppBarListeners({
            activity?.let {
                val builder = ImmersionBar.with(it, dialog)
                builder.barColor(R.color.colorPrimaryDark)
                builder.statusBarDarkFont(true)
                builder.fitsSystemWindows(true)
                builder.init()
            }
        }) {
            this.destroyImmersionBar(dialog)
        }
        dialog.show()
    }

    private fun resetCardAndSave() {
        // 清除录音信息后保存
        val card = currentCard
            ?: CurrentBusinessCardInfoResult(id = -1L, templateType = "1")
        // Voice URL and length are cleared to empty strings rather than null before the update is
        // sent.
        card.businessCardExtDTO.selfVoiceUrl = ""
        card.businessCardExtDTO.selfVoiceLength = ""
        cardViewModel.updateInfoNoCard(card)
    }

    /**
     * Replaces currentCard, and null resets it. It stamps the tenant name, rebuilds the template
     * view and binds the data. Template "2" to "5" select named styles, while "1", null or any
     * other value selects the business style.
     */
    private fun updateCard(cardResult: CurrentBusinessCardInfoResult? = null) {
        currentCard = cardResult

        // 把当前企业名写入名片信息
        cardResult?.tenantName = tenantName

        val identity = when (currentCard?.templateType) {
            "2" -> R.layout.part_card_style_majestic
            "3" -> R.layout.part_card_style_blackgolden
            "4" -> R.layout.part_card_style_simple
            "5" -> R.layout.part_card_style_minimalist
            else -> R.layout.part_card_style_business
        }

        // 逻辑部分：贴合样式
        requireView().findViewById<LinearLayout>(R.id.layout_card_container).removeAllViews()
        // Inflated without attaching to the container. It is added once its holder has been
        // created.
        val vCardContainer = LayoutInflater.from(requireContext()).inflate(identity, requireView().findViewById(R.id.layout_card_container), false)
        // The business style shows its fill-in tip and add button only while completeness is 0.
        // That value is read from the progress bar as it stands at this moment.
        if (identity == R.layout.part_card_style_business) {
            val show = requireView().findViewById<ProgressBar>(R.id.progress_integrity).progress > 0
            vCardContainer.findViewById<LinearLayout>(R.id.layout_card_tip).visibility = if (show) View.GONE else View.VISIBLE
            vCardContainer.findViewById<TextView>(R.id.tv_card_edit).setOnClickListener {
                navigateToEditInfo()
            }
            vCardContainer.findViewById<View>(R.id.tv_card_add).visibility = if (show) View.GONE else View.VISIBLE
        }
        // Releases the old template's bitmaps before its holder is replaced.
        cardView?.recycleBitmaps()
        cardView = BusinessCardViewHolder(vCardContainer, true).also {
            requireView().findViewById<LinearLayout>(R.id.layout_card_container).addView(vCardContainer)
        }

        // 绑定数据部分
        if (currentCard == null) {
            // With no card, a blank card is drawn with the default header image and no other data
            // is bound.
            cardView?.showCardWithHeaderRes(BusinessCardViewHolder.BusinessCard(), R.mipmap.ic_header_card_default)
            return
        }
        // Company always comes from tenantName, not from the card, and the header comes from
        // firmFigureUrl.
        val extCard = BusinessCardViewHolder.BusinessCard(
            company = tenantName,
            header = Uri.parse(currentCard!!.firmFigureUrl),
            name = currentCard!!.businessCardName,
            position = currentCard!!.businessCardPost,
            phone = currentCard!!.businessCardPhone,
            email = currentCard!!.businessCardEmail,
            address = currentCard!!.businessCardAddress,
            wx = currentCard!!.businessCardWx
        )
        cardView?.showCardWithHeaderRes(extCard, R.mipmap.ic_header_card_default)
    }

    /**
     * With no card, the intro is bound to empty defaults. Otherwise null text fields become empty
     * strings. Education details are joined as duration/education/specialty only when the
     * education field is non-blank.
     */
    private fun updateHeaderInfo(cardResult: CurrentBusinessCardInfoResult?, uri: Uri? = null) {
        if (cardResult == null) {
            personalIntroPart?.bind(PersonalIntroViewHolder.PersonalIntro())
        } else {
            personalIntroPart?.bind(
                PersonalIntroViewHolder.PersonalIntro(
                    voiceUrl = cardResult.businessCardExtDTO.selfVoiceUrl ?: "",
                    voiceHeader = uri ?: Uri.EMPTY,
                    selfIntro = cardResult.businessCardExtDTO.selfDescription ?: "",
                    hometown = cardResult.businessCardExtDTO.myHometown ?: "",
                    school = cardResult.businessCardExtDTO.educationBackgroundSchool ?: "",
                    educationDetails = if (cardResult.businessCardExtDTO.educationBackgroundEducation.isNullOrBlank()) "" else "${cardResult.businessCardExtDTO.educationBackgroundDuration}/${cardResult.businessCardExtDTO.educationBackgroundEducation}/${cardResult.businessCardExtDTO.educationBackgroundSpecialty}"
                )
            )
        }
    }

    private fun updateVideo(cardResult: CurrentBusinessCardInfoResult?) {
        // A non-null video URL shows a cover parsed from selfVideoImgUrl, or from an empty string
        // if that is missing. Otherwise the empty video state is shown.
        if (cardResult?.businessCardExtDTO?.selfVideoUrl != null) {
            videoPart?.showMyVideo(
                VideoCardHolder.MyVideo(
                    cover = Uri.parse(cardResult.businessCardExtDTO.selfVideoImgUrl ?: "")
                )
            )
        } else {
            videoPart?.showMyVideo(VideoCardHolder.MyVideo())
        }
    }

    private fun updatePhotos(cardResult: CurrentBusinessCardInfoResult?) {
        // selfPhotoUrls is a comma-separated string. "a.jpg,b.jpg" becomes two entries, each
        // tagged "net". A blank or null string shows the empty photo state.
        if (cardResult?.businessCardExtDTO?.selfPhotoUrls.isNullOrBlank()) {
            photoPart?.showData(arrayListOf(), requireActivity())
        } else {
            photoPart?.showData(arrayListOf<Pair<String, Uri>>().apply {
                (cardResult?.businessCardExtDTO?.selfPhotoUrls?.split(",") ?: arrayListOf()).forEach {
                    add("net" to Uri.parse(it))
                }
            }, requireActivity())
        }
    }

    /**
     * Opens the self-intro destination, passing the current card, tenant id and token.
     */
    private fun navigateToHeader() {
        BusinessCardDirections.actionToSelfIntroFragment(this.currentCard).apply {
            setTenantId(args.tenantId)
            setToken(args.token)
        }.let {
            findNavController().navigate(it)
        }
    }

    /**
     * The only destination that also receives the resolved tenant name.
     */
    private fun navigateToEditInfo() {
        BusinessCardDirections.actionToBusinessCardEditFragment(this.currentCard).apply {
            setTenantId(args.tenantId)
            setToken(args.token)
            setTenantName(this@BusinessCardGeneralFragment.tenantName)
        }.let {
            findNavController().navigate(it)
        }
    }

    private fun navigateToEditVoice() {
        BusinessCardDirections.actionToRecordAudioFragment(this.currentCard).apply {
            setTenantId(args.tenantId)
            setToken(args.token)
        }.let {
            findNavController().navigate(it)
        }
    }

    private fun navigateToEditVideo() {
        BusinessCardDirections.actionToEditVideoFragment(this.currentCard).apply {
            setTenantId(args.tenantId)
            setToken(args.token)
        }.let {
            findNavController().navigate(it)
        }
    }

    private fun navigateToEditPhoto() {
        BusinessCardDirections.actionToEditPhotoFragment(this.currentCard).apply {
            setTenantId(args.tenantId)
            setToken(args.token)
        }.let {
            findNavController().navigate(it)
        }
    }

    /**
     * Opens the hometown editor.
     */
    private fun navigateToEditPersonal() {
        BusinessCardDirections.actionToEditHometownFragment(this.currentCard).apply {
            setTenantId(args.tenantId)
            setToken(args.token)
        }.let {
            findNavController().navigate(it)
        }
    }

    /**
     * Opens the education editor.
     */
    private fun navigateToSelfIntro() {
        BusinessCardDirections.actionToEditEducationFragment(this.currentCard).apply {
            setTenantId(args.tenantId)
            setToken(args.token)
        }.let {
            findNavController().navigate(it)
        }
    }
}
