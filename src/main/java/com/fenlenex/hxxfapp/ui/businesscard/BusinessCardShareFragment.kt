/*
 * Shows the user's current business card and turns it into share images for a WeChat single chat
 * or group chat. onViewCreated wires the click listeners and observers, and the last observer step
 * asks authInfoViewModel to load the current user. The auth result picks appId, wxOpenAppId and
 * companyName, from either the active tenant or the user's own account, and sets up the WeChat API
 * before the card info is requested; the card info then re-renders the card. Share clicks ask
 * shareViewModel for a share id or QR URL, and the matching observer composes a bitmap on an IO
 * coroutine and passes it to a main-thread continuation object. cardViewHolder is the shared
 * state: renderCard replaces it, and both image builders read the card bitmap from it.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import app.attributes.showErrorToast
import app.ui.dialog.ErrorDialog
import app.ui.dialog.LoadingDialog
import app.guide.dialog.ShareCardGuideDialog
import app.push.click.ConnectionSensitiveFragment
import app.businesscard.nav.BusinessCardShareFragmentArgs
import app.businesscard.nav.BusinessCardShareFragmentDirections
import ui.businesscard.holders.BusinessCardViewHolder
import app.businesscard.share.AuthInfoViewModel
import app.businesscard.share.BusinessCardViewModel
import app.businesscard.share.ShareViewModel
import app.util.DebouncedClickListener
import app.guide.GuideHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL
import com.tencent.bugly.crashreport.CrashReport
import com.gyf.immersionbar.ktx.destroyImmersionBar
import com.gyf.immersionbar.ImmersionBar

class BusinessCardShareFragment : ConnectionSensitiveFragment() {

    /**
     * Null until the first auth result reaches initWxApi, which recreates it on every later auth
     * result.
     */
    internal var wxApi: IWXAPI? = null
    /**
     * Holds the latest loading dialog. showLoading reuses it while it is showing, and every
     * observer dismisses it before it renders, builds an image or reports an error.
     */
    internal var loadingDialog: LoadingDialog? = null
    /**
     * Written only by renderCard. While it is null, both share buttons stop with a toast, and
     * navigateToGeneral passes the null on as it is.
     */
    internal var currentCardInfo: CurrentBusinessCardInfoResult? = null
    /**
     * Replaced on every render after the old holder's bitmaps are recycled, and cleared in
     * onDestroyView. The image builders assert that it is non-null.
     */
    private var cardViewHolder: BusinessCardViewHolder? = null

    /**
     * Supplies mpId and mpType, which navigateToGeneral forwards unchanged.
     */
    internal val args: BusinessCardShareFragmentArgs by navArgs()

    /**
     * Activity-scoped, so this card and auth state is shared with other fragments of the same
     * activity, while shareViewModel lives only as long as this fragment.
     */
    private val businessCardViewModel: BusinessCardViewModel by activityViewModels()

    private val shareViewModel: ShareViewModel by viewModels()

    private val authInfoViewModel: AuthInfoViewModel by activityViewModels()

    /**
     * Stays blank until an auth result arrives, and both share clicks refuse to proceed while it
     * is blank.
     */
    private var appId: String = ""
    private var wxOpenAppId: String = ""
    /**
     * Starts as a placeholder name that the auth observer overwrites. It is printed on the
     * rendered card and passed as the tenant name when navigating.
     */
    private var companyName: String = "示例企业"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frag_business_card_share, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Frees the card bitmaps once the view hierarchy is gone, then drops the holder so later
        // renders start from a fresh holder.
        cardViewHolder?.recycleBitmaps()
        cardViewHolder = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tags crash reports with a fixed scene id before any other setup runs.
        CrashReport.setUserSceneTag(requireContext(), 174281)
        super.onViewCreated(view, savedInstanceState)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        (requireActivity() as AppCompatActivity).setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }

        // Order matters: setupClickListeners also shows the guide or a loading dialog.
        // observeViewModels registers every observer before it starts the auth load, so the first
        // results always find their observers in place.
        setupClickListeners()
        observeViewModels()
    }

    private fun initWxApi(wxAppId: String) {
        // Created with signature checking enabled and then registered under the same id. The id
        // comes from whichever tenant the auth observer selected.
        wxApi = WXAPIFactory.createWXAPI(requireContext(), wxAppId, true)
        wxApi?.registerApp(wxAppId)
    }

    private fun setupClickListeners() {
        requireView().findViewById<TextView>(R.id.tvGeneral).setOnClickListener(DebouncedClickListener {
            // Opening the general card page is the one action here that needs neither a loaded
            // card nor an appId, only a network connection.
            if (checkNetwork()) navigateToGeneral()
        })

        requireView().findViewById<LinearLayout>(R.id.llCardChat).setOnClickListener(DebouncedClickListener {
            if (!checkNetwork()) return@DebouncedClickListener

            // Copied to a local so the null check smart-casts, and so a re-render during this
            // click cannot swap the card that gets shared.
            val info = currentCardInfo
            if (info == null) {
                "请先创建属于您自己的名片".showErrorToast(requireContext())
                return@DebouncedClickListener
            }
            // A blank appId means no auth result has set it yet, so there is no WeChat app to
            // share through.
            if (appId.isBlank()) {
                "微信注册失败，请稍后再尝试".showErrorToast(requireContext())
                return@DebouncedClickListener
            }
            showLoading()
            // The loading dialog stays up until chatShareIdLiveData or
            // shareViewModel.errorLiveData delivers a result.
            shareViewModel.createCardChatShare(appId, info.id.toString())
        })

        requireView().findViewById<LinearLayout>(R.id.llCardGroup).setOnClickListener(DebouncedClickListener {
            if (!checkNetwork()) return@DebouncedClickListener

            val info = currentCardInfo
            if (info == null) {
                "请先创建属于您自己的名片".showErrorToast(requireContext())
                return@DebouncedClickListener
            }
            if (appId.isBlank()) {
                "微信注册失败，请稍后再尝试".showErrorToast(requireContext())
                return@DebouncedClickListener
            }
            showLoading()
            // Same guards as the single-chat button. The answer arrives on groupShareLiveData,
            // whose second value is used as the QR code URL.
            shareViewModel.createCardGroupShare(appId, info.id.toString())
        })

        // showGuideIfNeeded returns true only when it actually opened the guide, so the initial
        // loading dialog appears only when no guide is shown.
        if (!showGuideIfNeeded()) {
            showLoading(true)
        }
    }

    /**
     * Each error observer maps result.first "401" or "511" to a non-cancelable confirm dialog and
     * toasts result.second for anything else. Each of the three sources passes its own action
     * object.
     */
    private fun observeViewModels() {
        // 名片信息已加载完成的回调
        businessCardViewModel.currInfoLive.observe(viewLifecycleOwner) {
            // 标记事件已处理
            it.data()
            val info = it.peekContent()
            loadingDialog?.dismiss()
            if (info == null) {
                renderEmptyCard()
            } else {
                onCardInfoLoaded(info)
            }
        }

        // 名片信息加载失败的回调
        businessCardViewModel.errorInfoLive.observe(viewLifecycleOwner) {
                error ->
            error.data()?.let {result ->
                loadingDialog?.dismiss()
                // Each error pair carries a code string first and a message second. Only "401" and
                // "511" lead to a dialog whose confirm runs the given action.
                when(result.first) {
                    "401" -> showConfirmDialog("登录状态已失效", "您的登录状态已失效，请重新登录！", ExitWith401Action(this))
                    "511" -> showConfirmDialog("温馨提示", "你已退出该企业 请切换到个人版", ExitWith511Action(this))
                    else -> result.second.showErrorToast(requireContext())
                }
            }

        }

        // 微信分享-单聊
        shareViewModel.chatShareIdLiveData.observe(viewLifecycleOwner) {
            // A non-null share id goes straight to createBusinessCardImg, which builds the 500x400
            // card image.
            it.data()?.let { shareId ->
                loadingDialog?.dismiss()
                createBusinessCardImg(shareId)
            }
        }

        // 微信分享-群聊
        shareViewModel.groupShareLiveData.observe(viewLifecycleOwner) {
            it.data()?.let { result ->
                loadingDialog?.dismiss()
                // The second value of the pair feeds createPostcardImg as its qrCodeUrl parameter.
                createPostcardImg(result.second)
            }
        }

        // 错误处理
        shareViewModel.errorLiveData.observe(viewLifecycleOwner) {
                error ->
            error.data()?.let {result ->
                loadingDialog?.dismiss()
                when(result.first) {
                    "401" -> showConfirmDialog("登录状态已失效", "您的登录状态已失效，请重新登录！", ExitWith401RetryAction(this))
                    "511" -> showConfirmDialog("温馨提示", "你已退出该企业 请切换到个人版", ExitWith511RetryAction(this))
                    else -> result.second.showErrorToast(requireContext())
                }
            }

        }

        // 监听认证信息接口返回的结果
        authInfoViewModel.authResult.observe(viewLifecycleOwner) { result ->
            result.data()?.let { authData ->
                if (!authData.activeTenantId.isNullOrBlank() && authData.activeTenantId != authData.tenantId) {

                    // When the active tenant differs from the user's own tenant, settings come
                    // from the matching tenantInfos entry. That entry must exist, or the !! throws
                    // a NullPointerException.
                    val tenantInfo = authData.tenantInfos.firstOrNull { it.tenantId == authData.activeTenantId }!!
                    initWxApi(tenantInfo.wechatOpenAppId)
                    appId = tenantInfo.appId
                    wxOpenAppId = tenantInfo.wechatOpenAppId
                    // A tenant without a name falls back to a placeholder, so companyName is never
                    // null.
                    companyName = tenantInfo.name ?: "匿名企业"
                } else {
                    // The own-account branch takes its settings from authData directly. In both
                    // branches getCurrInfo runs only after appId and companyName are set, so the
                    // card renders with the chosen company name.
                    initWxApi(authData.wechatOpenAppId)
                    appId = authData.appId
                    wxOpenAppId = authData.wechatOpenAppId
                    companyName = "示例企业"
                }
                // wxAppId 初始化完成后，请求名片信息
                businessCardViewModel.getCurrInfo()
            }
        }

        // 监听错误信息
        authInfoViewModel.errorMessage.observe(viewLifecycleOwner) { error ->
            error.data()?.let { result ->
                loadingDialog?.dismiss()
                // Auth failures use the same code mapping but pass their own action classes, which
                // differ from those used for card and share errors.
                when(result.first) {
                    "401" -> showConfirmDialog("登录状态已失效", "您的登录状态已失效，请重新登录！", ExitWith401FinalAction(this))
                    "511" -> showConfirmDialog("温馨提示", "你已退出该企业 请切换到个人版", ExitWith511FinalAction(this))
                    else -> result.second.showErrorToast(requireContext())
                }
            }
        }

        // 主入口：先获取 wxAppId，随后拉取名片信息
        authInfoViewModel.loadCurrentUser()
    }

    /**
     * Builds a non-cancelable error dialog whose confirm callback dismisses the dialog before it
     * runs the given action.
     */
    private fun showConfirmDialog(title: String, message: String, action: () -> Unit) {
        ErrorDialog(requireContext()).run {
            this.title = title
            this.message = message
            setCancelable(false)
            setConfirmCallback(DismissDialogThenAction(this, action))
            // decoration
            setAppBarListeners({
                // If the fragment is no longer attached, activity is null and the bar styling is
                // skipped.
                activity?.let {
                    ImmersionBar.with(it, this).run {
                        barColor(R.color.colorPrimaryDark)
                        statusBarDarkFont(true)
                        fitsSystemWindows(true)
                        init()
                    }
                }
            }) {
                this@BusinessCardShareFragment.destroyImmersionBar(this)
            }
            show()
        }
    }

    private fun showGuideIfNeeded(): Boolean {
        // The guide opens only when GuideHelper.consumeShareBcGuide returns true, and it gets its
        // own dark bar colour.
        if (GuideHelper.consumeShareBcGuide()) {
            ShareCardGuideDialog(requireContext()).run {
                setAppBarListeners({
                    activity?.let {
                        ImmersionBar.with(it, this).run {
                            barColor("#404040")
                            fitsSystemWindows(true)
                            init()
                        }
                    }
                }) {
                        this@BusinessCardShareFragment.destroyImmersionBar(this)
                }
                show()
            }
            return true
        }
        return false
    }

    private fun onCardInfoLoaded(info: CurrentBusinessCardInfoResult) {
        renderCard(info)
    }

    fun showLoading(cancelable: Boolean = false) {
        // While a dialog is already showing, repeated calls keep it, so overlapping requests share
        // one dialog. A dismissed dialog is replaced by a new one.
        if (loadingDialog?.isShowing == true) return
        loadingDialog = LoadingDialog(requireContext(), cancelable)
        // Back-press cancellation is turned off no matter what is passed. The cancelable argument
        // only reaches the constructor and the status-bar style action.
        loadingDialog?.setCancelable(false)

        loadingDialog?.setAppBarListeners(ApplyStatusBarStyleAction(cancelable, this)) {
                // Reads the field when this lambda runs, so it refers to whichever dialog is
                // stored at that moment.
                this.destroyImmersionBar(loadingDialog!!)
        }

        loadingDialog?.show()
    }

    private fun renderEmptyCard() {
        renderCard()
    }

    /**
     * Stores info and then picks a layout by templateType. For example, "3" selects the
     * black-golden style, while null, which covers the empty card, or any value outside "2" to "5"
     * selects the business style.
     */
    private fun renderCard(info: CurrentBusinessCardInfoResult? = null) {
        currentCardInfo = info
        val llCard = requireView().findViewById<LinearLayout>(R.id.llCard)
        llCard.removeAllViews()
        val layoutId = when(currentCardInfo?.templateType) {
            "2" -> R.layout.part_card_style_majestic
            "3" -> R.layout.part_card_style_blackgolden
            "4" -> R.layout.part_card_style_simple
            "5" -> R.layout.part_card_style_minimalist
            else -> R.layout.part_card_style_business
        }

        val view = LayoutInflater.from(requireContext())
            .inflate(layoutId, llCard, false)
        // Only the business template hides its llName row.
        if (layoutId == R.layout.part_card_style_business) {
            view.findViewById<View>(R.id.llName).visibility = View.GONE
        }
        // The old holder's bitmaps are recycled before a new holder takes over the freshly
        // inflated view.
        cardViewHolder?.recycleBitmaps()
        cardViewHolder = BusinessCardViewHolder(view, true)
        llCard.addView(view)
        // With no card info, an empty BusinessCard is shown with the default header image.
        if (info == null) {
            cardViewHolder?.showCardWithHeaderRes(
                BusinessCardViewHolder.BusinessCard(),
                R.mipmap.ic_header_card_default
            )
        } else {

            // The company name comes from the auth result rather than from the card info. The
            // figure URL is parsed into a Uri as it is.
            cardViewHolder?.showCardWithHeaderRes(
                BusinessCardViewHolder.BusinessCard(
                    companyName,
                    Uri.parse(info.firmFigureUrl),
                    info.businessCardName,
                    info.businessCardPost,
                    info.businessCardPhone,
                    info.businessCardEmail,
                    info.businessCardAddress,
                    info.businessCardWx
                ),
                R.mipmap.ic_header_card_default
            )
        }
    }

    private fun navigateToGeneral() {
        // Recycles the card bitmaps before leaving; returning later recreates the view, and
        // renderCard builds a new holder.
        cardViewHolder?.recycleBitmaps()

        val dir = BusinessCardShareFragmentDirections.actionToBusinessCardGeneralFragment(currentCardInfo)
        // The token and tenant id are read from preferences and fall back to empty strings. They
        // travel with the auth-derived tenant name and WeChat id and with the incoming mp
        // arguments.
        val token = App.preferences.getString("key_user_token", "") ?: ""
        val tenantId = App.preferences.getString("key_user_tenant_id", "") ?: ""
        dir.setTenantId(tenantId)
        dir.setTenantName(companyName)
        dir.setToken(token)
        dir.setWXAppId(wxOpenAppId)
        dir.setMpId(args.mpId)
        dir.setMpType(args.mpType)

        findNavController().navigate(dir)
    }

    private fun checkNetwork(): Boolean {
        // On no connection, shows a toast and returns false, so every caller simply aborts.
        if (!isConnected()) {
            "网络连接异常，请先确保已联网".showErrorToast(requireContext())
            return false
        }
        return true
    }

    /**
     * 以卡片图为基础比例，生成名片的分享大图
     */
    private fun createBusinessCardImg(shareId: String) {

        // Bitmap work runs on the IO dispatcher, and the result or the failure is handed back on
        // Main through the continuation objects.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val scaleW = 500
                val scaleH = 400

                val bitmap = cardViewHolder!!.getCardBitmap()

                // 以卡片文面背景为基准，生成一张大图
                val base = 107f // dp 新名片的基准
                val bgW = bitmap.width
                val bgH = bitmap.height
                // The design is 210x168 units, and the card bitmap counts as 107 units tall. For
                // example, a 428 px tall card gives scale 0.25, a 840x672 px canvas and a top
                // margin of 12/0.25 = 48 px.
                val scale = base / bgH

                // 整体宽高计算（px换算成dp，随图片等比缩放）
                val baseW = 210 / scale
                val baseH = 168 / scale

                val paint = Paint(Paint.ANTI_ALIAS_FLAG)

                val baseBitmap = Bitmap.createBitmap(baseW.toInt(), baseH.toInt(), Bitmap.Config.ARGB_8888)
                val baseCanvas = Canvas(baseBitmap)

                // 绘制背景
                paint.color = Color.WHITE
                baseCanvas.drawRect(0f, 0f, baseW * 1f, baseH * 1f, paint)

                // 卡片背景图
                val bgTopMargin = 12 / scale //dp
                // Centres the card horizontally on the canvas at its native pixel size.
                val bgLeft = baseW / 2f - bgW / 2f
                val bgRect =
                    Rect(bgLeft.toInt(), bgTopMargin.toInt(), (baseW / 2f + bgW / 2f).toInt(), (bgH + bgTopMargin).toInt())
                val dstRect = RectF(bgRect)
                // The white rounded rect is drawn only to cast the shadow. The shadow is then
                // cleared so the card bitmap drawn on top has none.
                paint.setShadowLayer(8f / scale, 0f, 2f / scale, Color.parseColor("#33000000"))
                baseCanvas.drawRoundRect(dstRect, 5f / scale, 5f / scale, paint)
                paint.setShadowLayer(0f, 0f, 0f, Color.GRAY)
                baseCanvas.drawBitmap(bitmap, null, bgRect, paint)

                // 按钮背景图
                paint.color = ResourcesCompat.getColor(resources, R.color.colorMainTheme, context?.theme)
                // The button sits at design units 49 to 161 across and 134 to 160 down. With scale
                // 0.25 that is 196 to 644 by 536 to 640 px, and its label baseline falls at 151
                // units.
                val btnRect = RectF(49 / scale, 134 / scale, 161 / scale, 160 / scale)
                baseCanvas.drawRoundRect(btnRect, 13 / scale, 13 / scale, paint)

                // 按钮文字
                paint.color = Color.WHITE
                paint.textSize = 12 / scale
                paint.textAlign = Paint.Align.CENTER
                baseCanvas.drawText("查看名片", baseW * 0.5f, 151 / scale, paint)

                // 210:168 matches 500:400, so the downscale keeps proportions. The base bitmap is
                // recycled only when scaling returned a new object.
                val finalBitmap = Bitmap.createScaledBitmap(baseBitmap, scaleW, scaleH, true)
                if (baseBitmap != finalBitmap) {
                    baseBitmap.recycle()
                }
                withContext(Dispatchers.Main, ShareBusinessCardCoroutine(this@BusinessCardShareFragment, shareId, finalBitmap))
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure in composing or sharing goes to the error continuation on Main.
                withContext(Dispatchers.Main, ShareBusinessCardErrorCoroutine(this@BusinessCardShareFragment))
            }
        }
    }

    /**
     * 新名片转成明信片并进行分享
     *
     * @param qrCodeUrl 二维码URL
     */
    private fun createPostcardImg(qrCodeUrl: String) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val bitmap = cardViewHolder!!.getCardBitmap()

                // 以分享的图片为基准， 计算分享的背景图
                val originW = 375
                val originH = 273


                // Cards at least as wide as they are tall get a 15-unit side margin, and portrait
                // cards get 67 units, within a 375-unit-wide design.
                val base = if (bitmap.width.toFloat() / bitmap.height.toFloat() >= 1) {
                    15f
                } else {
                    67f
                }
                val bgW = bitmap.width
                val bgH = bitmap.height
                val minX = base

                // 统一缩放
                val scale = (originW - minX * 2) / bgW.toFloat()

                val baseW = originW / scale
                val baseH = originH / scale + bgH

                val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paint.color = Color.parseColor("#EDEDED")

                // 创建一个新的Bitmap
                val bgBitmap = Bitmap.createBitmap(baseW.toInt(), baseH.toInt(), Bitmap.Config.ARGB_8888)
                val bgCanvas = Canvas(bgBitmap)

                // 绘制背景色
                bgCanvas.drawRect(0f, 0f, baseW * 1f, baseH * 1f, paint)

                // 处理卡片图（生成带圆角的卡片图）
                paint.color = Color.parseColor("#EDEDED")
                val cardBitmap = Bitmap.createBitmap(bgW, bgH, Bitmap.Config.ARGB_8888)
                val cardCanvas = Canvas(cardBitmap)
                // Draws an opaque rounded-rect mask. Under SRC_IN the card bitmap then keeps only
                // the pixels inside the mask, which rounds its corners.
                cardCanvas.drawRoundRect(
                    RectF(0f, 0f, cardBitmap.width * 1f, cardBitmap.height * 1f),
                    5f / scale,
                    5f / scale,
                    paint
                )

                val xFermode = paint.xfermode
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                cardCanvas.drawBitmap(
                    bitmap, null,
                    RectF(0f, 0f, cardBitmap.width * 1f, cardBitmap.height * 1f), paint
                )
                // Restores the previous transfer mode before compositing, so the masked card is
                // drawn normally onto the background.
                paint.xfermode = xFermode

                // 合成卡片
                val topMargin = 39f / scale
                val bgCenterW = baseW / 2f
                val cardCenterW = cardBitmap.width / 2
                val cardDstRect = Rect(
                    (bgCenterW - cardCenterW).toInt(),
                    topMargin.toInt(),
                    (bgCenterW + cardCenterW).toInt(),
                    (topMargin + cardBitmap.height).toInt()
                )
                bgCanvas.drawBitmap(cardBitmap, null, cardDstRect, paint)
                paint.xfermode = xFermode
                cardBitmap.recycle()

                // 二维码
                val urlStream = URL(qrCodeUrl).openStream()
                val origin = BitmapFactory.decodeStream(urlStream)
                // Scales the QR code to roughly 134 design units square and places it 29 units
                // below the card.
                val qrCodeBmp = Bitmap.createScaledBitmap(origin, (134.3 / scale).toInt(), (134.69 / scale).toInt(), true)
                val qrTopMargin = 29f / scale
                val qrCodeDstRect = Rect(
                    (bgCenterW - qrCodeBmp.width / 2).toInt(),
                    (cardDstRect.bottom + qrTopMargin).toInt(),
                    (bgCenterW + qrCodeBmp.width / 2).toInt(),
                    (cardDstRect.bottom + qrTopMargin + qrCodeBmp.height).toInt()
                )
                bgCanvas.drawBitmap(qrCodeBmp, null, qrCodeDstRect, paint)
                // Recycles the downloaded bitmap only when scaling produced a separate object. The
                // scaled copy is always recycled after drawing.
                if (origin != qrCodeBmp) {
                    origin.recycle()
                }
                qrCodeBmp.recycle()

                // 绘制文字(颜色为colorTextLight)
                paint.color = ResourcesCompat.getColor(resources, R.color.colorTextLight, context?.theme)
                paint.textAlign = Paint.Align.CENTER
                paint.textSize = 12.2f / scale
                // The caption baseline sits 25 units below the QR code, centred on the canvas in
                // the light text colour.
                bgCanvas.drawText("长按识别二维码，查看我的名片", baseW / 2f, qrCodeDstRect.bottom + 25f / scale, paint)

                // 生成好了图片的分享
                withContext(Dispatchers.Main, SharePostcardCoroutine(this@BusinessCardShareFragment, bgBitmap))
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure in the download, decode or drawing ends here, with no bitmap passed
                // on.
                withContext(Dispatchers.Main, SharePostcardErrorCoroutine(this@BusinessCardShareFragment))
            }
        }
    }

    companion object
}
