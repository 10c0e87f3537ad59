/*
 * Shows the user's current business card, lets them create or edit it, and shares it to WeChat
 * either as a chat card or as a QR code. When the view is created, the fragment registers a WeChat
 * API handle and binds its buttons. It then observes network state and view-model LiveData, and
 * only after that asks the activity-scoped view model for card data. A returned card fills the
 * card views and is stored in currentCard; a null result switches to the empty "create" layout.
 * Share results dismiss the loading dialog and start IO coroutines whose block objects receive
 * this fragment. The shared networkStatus field gates the create, edit, share and QR code buttons.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.drawToBitmap
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult
import com.shehuan.niv.NiceImageView
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import app.attributes.ToastUtils
import app.businesscard.nav.ShowBusinessCardFragmentArgs
import app.businesscard.nav.ShowBusinessCardFragmentDirections
import app.businesscard.share.BusinessCardViewModel
import app.businesscard.share.ShareViewModel
import app.network.NetworkLiveData
import app.push.click.ToolbarFragment
import app.ui.dialog.LoadingDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import com.gyf.immersionbar.ktx.destroyImmersionBar
import com.gyf.immersionbar.ImmersionBar

/**
 * Builds on ToolbarFragment; all of its state is held in the fields below, most of which are
 * internal so that the helper observer and coroutine classes can read and write them.
 */
class ShowBusinessCardFragment  : ToolbarFragment() {
    //初始化viewmodel
    private val cardViewModel: BusinessCardViewModel by activityViewModels()
    /**
     * Scoped to this fragment, unlike cardViewModel, which is activity-scoped and so shared with
     * other fragments of the same activity.
     */
    internal val shareViewModel: ShareViewModel by viewModels()

    //navArgs
    internal val args: ShowBusinessCardFragmentArgs by navArgs()

    // Fragment Scope 显示得 Snackbar
    internal var warningSnack: Snackbar? = null

    //当前网络状态 0 - connected, 1 - disconnected
    internal var networkStatus: Int = 0

    /**
     * Set only by bindCardInfo and null until a card is bound. openEditCard falls back to a single
     * space for each null field and to -1 for the id.
     */
    internal var currentCard: CurrentBusinessCardInfoResult? = null

    /**
     * Held weakly, so any reader must check get() for null and isRecycled before use, as
     * captureCardBitmap, openEditCard and onDestroy do.
     */
    internal var cardBitmapRef: WeakReference<Bitmap>?=null
    /**
     * Created in registerWeChat from the wxAppId navigation argument.
     */
    internal var wxApi: IWXAPI?=null

    /**
     * Assigned in showLoadingDialog and cleared by the dialog's dismiss listener, so other code
     * only dismisses it through a safe call.
     */
    internal var loadingDialog:LoadingDialog?=null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_show_bussiness_card, container, false)
    }

    /**
     * 注册到微信
     */
    private fun registerWeChat(wxAppId: String) {
        wxApi = WXAPIFactory.createWXAPI(requireContext(), wxAppId, true)
        wxApi?.registerApp(wxAppId)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        registerWeChat(args.wxAppId)
        // Observers are registered before getCurrInfo is called, and they use viewLifecycleOwner,
        // so they stop when the view is destroyed.
        bindClickListeners(view)

        // 开启监听
        observeNetworkState()
        // 数据监听
        observeViewModels()

        //获取名片数据
        cardViewModel.getCurrInfo()

        /**
         * 如果当前没有网络，则标记为断网并加载名片数据
         */
        val connectivityManager =
            ContextCompat.getSystemService(requireContext(), ConnectivityManager::class.java)!!
        // This local shadows the field, which is why the next lines write through
        // this.networkStatus. A null active network marks the fragment offline at once, blocking
        // the buttons before any LiveData update, and loads card data through fetchCardInfo.
        val networkStatus = NetworkLiveData.findActiveNetwork(connectivityManager)
        if (networkStatus == null) {
            this.networkStatus = 1
            fetchCardInfo()
        }


    }




    /**
     * The back button is found on rootView while the others use requireView(); both refer to the
     * same view, since this runs from onViewCreated.
     */
    private fun bindClickListeners(rootView: View){

        rootView.findViewById<AppCompatImageButton>(R.id.ib_back).setOnClickListener {
            requireActivity().finish()
        }

        //无内容时显示可点击的创建名片
        requireView().findViewById<Button>(R.id.btn_create).setOnClickListener{
            // Every value other than 0 counts as offline, not only 1.
            if (networkStatus != 0) {
                ToastUtils.showToast("网络连接异常，请先确保已联网", requireContext())
                return@setOnClickListener
            }
            openEditCard()
        }


        //有数据时显示编辑名片
        requireView().findViewById<TextView>(R.id.tv_edit).setOnClickListener{
            if (networkStatus != 0) {
                ToastUtils.showToast("网络连接异常，请先确保已联网", requireContext())
                return@setOnClickListener
            }
            openEditCard()
        }

        //分享
        requireView().findViewById<ImageButton>(R.id.ib_share).setOnClickListener {
            if (networkStatus != 0) {
                ToastUtils.showToast("网络连接异常，请先确保已联网", requireContext())
                return@setOnClickListener
            }
            showLoadingDialog()

            // The id of the last bound card is sent as a string; the result arrives through
            // chatShareIdLiveData.
            shareViewModel.createCardChatShare(args.wxAppId, currentCard!!.id.toString())
        }

        //二维码
        requireView().findViewById<ImageButton>(R.id.ib_qrcode).setOnClickListener {
            if (networkStatus != 0) {
                ToastUtils.showToast("网络连接异常，请先确保已联网", requireContext())
                return@setOnClickListener
            }
            showLoadingDialog()

            // The result arrives through groupShareLiveData, and the second value of its pair is
            // used as the QR code URL.
            shareViewModel.createCardGroupShare(args.wxAppId, currentCard!!.id.toString())
        }
        // 状态栏样式
        ImmersionBar.with(this)
            .apply {
                // The same three status-bar settings are applied again in dismissWarningSnack and
                // to the loading dialog.
                barColor(R.color.colorPrimaryDark)
                statusBarDarkFont(true)
                fitsSystemWindows(true)
            }.init()
    }

    /**
     * 开启编辑名片
     */
    internal fun openEditCard() {
        // The cached bitmap is recycled before leaving; captureCardBitmap later treats a recycled
        // bitmap as absent and redraws it.
        if (cardBitmapRef?.get()?.isRecycled == false) {
            cardBitmapRef?.get()?.recycle()
        }
        // With no card bound, every text argument becomes " " and the id becomes -1. Company name,
        // template and style always come from this fragment's own navigation arguments.
        val editAction = ShowBusinessCardFragmentDirections.actionShowBusinessCardFragmentToFragmentEditBusinessCard().apply {
            //带上名片模版参数
            setAddress(currentCard?.businessCardAddress ?: " ")
            setCompanyName(args.companyName)
            setEmail(currentCard?.businessCardEmail ?: " ")
            setHeadImg(currentCard?.firmFigureUrl ?: " ")
            setName(currentCard?.businessCardName ?: " ")
            setPhone(currentCard?.businessCardPhone ?: " ")
            setPosition(currentCard?.businessCardPost ?: " ")
            setCardTemplate(args.cardTemplate)
            setCardStyle(args.cardStyle)
            setWxId(currentCard?.businessCardWx ?: " ")
            setId(currentCard?.id ?: -1L)
        }
        findNavController().navigate(editAction)
    }

    /**
     * 开启网络监听
     */
    private fun observeNetworkState() {
        ToastUtils.log("setupNetworkListener()","ShowBusCardFrag")

        // A value of 0 dismisses the warning snackbar and restores the bar style, and 1 reloads
        // card info; any other value is only stored.
        NetworkLiveData.getOrCreate(requireContext()).observe(viewLifecycleOwner,
            Observer {
                ToastUtils.log("NetworkLiveData Observer : $it","ShowBusCardFrag")
                networkStatus = it
                if (it == 0) { // 网络可用
                    dismissWarningSnack()
                } else if (it == 1) { // 网络断开
                    fetchCardInfo()
                }
            })
    }

    /**
     * 启动观察数据变化
     */
    private fun observeViewModels() {
        //名片数据
        cardViewModel.currInfoLive.observe(viewLifecycleOwner, Observer {
            // The result of the handled check is discarded and peekContent is read instead, so the
            // card is bound on every delivery, including redelivery after the view is recreated.
            it.getContentIfNotHandled()
            val result = it.peekContent()

            loadingDialog?.dismiss()
            // A null result means the user has no card yet.
            if (result == null) {
                //没有名片数据，则显示需要创建的名片的内容
                showEmptyState()
            } else {
                bindCardInfo(result)
            }
        })
        cardViewModel.errorInfoLive.observe(viewLifecycleOwner, CardErrorObserver(this))
        cardViewModel.updateSuccessLive.observe(viewLifecycleOwner, CardProgressObserver(this))

        //分享名片
        shareViewModel.chatShareIdLiveData.observe(viewLifecycleOwner, Observer {
            // Only unhandled events act here, so a share id that is redelivered does not generate
            // the share image a second time.
            it.getContentIfNotHandled()?.let { shareId ->
                loadingDialog?.dismiss()
                //生成名片分享图片
                loadShareCard(shareId)
            }

        })
        shareViewModel.groupShareLiveData.observe(viewLifecycleOwner, Observer {
            it.getContentIfNotHandled()?.let { pair ->
                loadingDialog?.dismiss()
                //生成二维码页面
                loadQrCode(pair.second)
            }
        })

        shareViewModel.errorLiveData.observe(viewLifecycleOwner, ShareErrorObserver(this))
    }

    /**
     * 没有任何名片数据，则需要创建名片
     */
    internal fun showEmptyState() {
        // INVISIBLE rather than GONE keeps the layout space of the hidden views.
        requireView().findViewById<TextView>(R.id.tv_edit).visibility = View.INVISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.cl_share).visibility =
            View.INVISIBLE
        requireView().findViewById<Button>(R.id.btn_create).visibility = View.VISIBLE

    }

    /**
     * 生成分享页面
     */
    internal fun loadShareCard(shareId: String) {
        // Runs on the IO dispatcher in GlobalScope, so it is not cancelled with the fragment; the
        // block object is given the fragment and the share id.
        GlobalScope.launch(Dispatchers.IO, block = BusinessCardImgCoroutine(this, shareId))
    }

    /**
     * 生成二维码
     */
    internal fun loadQrCode(qrcodeUrl: String) {
        GlobalScope.launch(Dispatchers.IO, block = PostcardImgCoroutine(this, qrcodeUrl))
    }

    /**
     * 加载名片数据
     */
    internal fun fetchCardInfo() {
        // Launched on the Main dispatcher, with the fragment passed to the block object.
        GlobalScope.launch(Dispatchers.Main, block = FetchCardCoroutine(this))

    }

    /**
     * 消失警告的snack
     */
    internal fun dismissWarningSnack() {
        // Dispatching to Main lets callers on any thread use this and still touch the snackbar and
        // status bar.
        GlobalScope.launch(Dispatchers.Main) {
            if (warningSnack != null && warningSnack!!.isShown) {
                warningSnack?.dismiss()
            }
            // The field is cleared even when the snackbar was not shown, so the next warning
            // starts from null.
            warningSnack = null

            ImmersionBar.with(this@ShowBusinessCardFragment)
                .apply {
                    barColor(R.color.colorPrimaryDark)
                    statusBarDarkFont(true)
                    fitsSystemWindows(true)
                }.init()
        }
    }

    /**
     * 绑定数据
     */
    internal fun bindCardInfo(info: CurrentBusinessCardInfoResult) {
        // Stored first so that the edit, share and QR code actions read this card.
        currentCard = info

        requireView().findViewById<TextView>(R.id.tv_edit).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.cl_share).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btn_create).visibility = View.INVISIBLE

        Glide.with(this)
            .load(info.firmFigureUrl)
            .into(requireView().findViewById<NiceImageView>(R.id.iv_firm_figure))

        requireView().findViewById<TextView>(R.id.tv_company).text = args.companyName

        requireView().findViewById<TextView>(R.id.tv_name).text = info.businessCardName
        requireView().findViewById<TextView>(R.id.tv_position).text = info.businessCardPost
        requireView().findViewById<TextView>(R.id.tv_phone).text = info.businessCardPhone
        requireView().findViewById<TextView>(R.id.tv_email).text = info.businessCardEmail
        requireView().findViewById<TextView>(R.id.tv_address).text = info.businessCardAddress

        // The format string receives the share, scan and phone-exchange counts, in that order.
        requireView().findViewById<TextView>(R.id.tv_tips).text = getString(
            R.string.tips_business_numbers,
            info.shareCount,
            info.scanCount,
            info.interchangePhoneCount
        )
    }

    /**
     * 显示加载弹窗
     */
    internal fun showLoadingDialog() {
        // Repeated taps while the dialog is already shown do not stack a second dialog.
        if (loadingDialog?.isShowing == true) {
            return
        }
        loadingDialog = LoadingDialog(requireContext()).apply {
            setCancelable(false)
            // Tearing down the immersion bar bound to the dialog and nulling the field makes the
            // next call build a fresh dialog.
            setOnDismissListener {
                this@ShowBusinessCardFragment.destroyImmersionBar(loadingDialog!!)
                loadingDialog = null
            }
        }
        loadingDialog?.show()
        with(loadingDialog!!) {
            activity?.let {
                // The dialog is styled after show() together with the host activity; this is
                // skipped if the fragment is no longer attached.
                ImmersionBar.with(it, this)
                    .apply {
                        barColor(R.color.colorPrimaryDark)
                        statusBarDarkFont(true)
                        fitsSystemWindows(true)
                    }
                    .init()
            }
        }
    }

    override fun onDestroy() {
        // Same recycle check as in openEditCard, so no live bitmap is left when the fragment is
        // destroyed.
        if (cardBitmapRef?.get()?.isRecycled == false) {
            cardBitmapRef?.get()?.recycle()
        }
        super.onDestroy()
    }

    /**
     * 缓存bitmap
     */
    internal fun captureCardBitmap() {
        // The card is redrawn only when the cached bitmap is missing or recycled. drawToBitmap
        // throws if the card view has not been laid out yet.
        if (cardBitmapRef?.get() == null ||
            cardBitmapRef?.get()?.isRecycled == true) {
            cardBitmapRef =
                WeakReference<Bitmap>(requireView().findViewById<CardView>(R.id.cv_business_card).drawToBitmap())
        }
    }

}
