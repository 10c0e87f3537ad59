/*
 * Lets the user edit a business card. A form copies each field into one shared card model, and a
 * live preview is inflated from one of five style layouts. Saving checks the fields, renders the
 * preview to a bitmap and uploads it, together with any newly picked portrait. On view creation
 * the model is filled from the navigation argument's saved card, or blanked; the preview and
 * portrait are drawn, and the form is bound last so it starts from those values. Save and auth
 * outcomes arrive through two activity-scoped view models: success sets RESULT_OK and navigates
 * up, codes "511" and "401" raise a non-cancellable dialog, and other codes show a toast.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.AuthResult
import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult
import com.fenlenex.hxxfapp.wedgit.DeselectableRadioButton
import com.fenlenex.libraries.imageclip.ClipImageActivity
import com.shehuan.niv.NiceImageView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import app.attributes.Resource
import app.attributes.logDebug
import app.attributes.resolveThemeAttr
import app.attributes.showErrorToast
import app.businesscard.nav.BusinessCardEditFragmentArgs
import app.businesscard.nav.StyleSelectDialog
import app.businesscard.share.AuthInfoViewModel
import app.businesscard.share.BusinessCardViewModel
import app.push.click.ToolbarFragment
import app.ui.dialog.ErrorDialog
import app.ui.dialog.LoadingDialog
import app.util.AppStorage
import app.util.BitmapUtil
import app.util.PickerSettings
import app.upload.OssUploader
import ui.businesscard.holders.BusinessCardViewHolder
import ui.businesscard.holders.CardInfoForm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import com.tencent.bugly.crashreport.CrashReport
import com.gyf.immersionbar.ktx.destroyImmersionBar
import com.gyf.immersionbar.ImmersionBar

class BusinessCardEditFragment : ToolbarFragment() {
    /**
     * extraData is the previously saved card and may be null; tenantName always fills the company
     * field. submitCard falls back to extraData when a field in the model is blank.
     */
    internal val argsViewModel: BusinessCardEditFragmentArgs by navArgs()
    /**
     * Single mutable card model shared by the form listeners, the preview and the submit checks.
     * Every edit writes here first and then redraws the preview from it.
     */
    internal val cardEditData = BusinessCardViewHolder.BusinessCard()
    private var cardInfoEditor: CardInfoForm? = null
    /**
     * View-bound preview holder, nulled in onDestroyView. While it is null, the next
     * changeCardStyle call inflates a new one.
     */
    internal var cardView: BusinessCardViewHolder? = null
    /**
     * Last style applied by changeCardStyle, which compares against it to decide whether the
     * preview must be re-inflated. It is also the style preselected in the style dialog.
     */
    internal var styleName: String = STYLE_BUSINESS
    /**
     * At most one loading dialog is shown at a time. Its teardown lambda sets this back to null so
     * showLoadingDialog can build a fresh one.
     */
    internal var loadingDialog: LoadingDialog? = null

    /**
     * Both view models are activity-scoped, so their LiveData outlives this fragment's view and is
     * shared with other fragments of the same activity.
     */
    internal val businessCardViewModel: BusinessCardViewModel by activityViewModels()
    internal val cardInfoViewModel: AuthInfoViewModel by activityViewModels()
    private fun onNavigationClick(view: View) {
        findNavController().navigateUp()
    }

    // 点击修改名片样式
    private fun onStyleClick(view: View) {
        showStyleDialog(styleName)
    }

    /**
     * Only logs whether the checked id is the header radio button and that button's selected and
     * checked state; nothing in the card changes.
     */
    private fun onCardStyleChecked(group: RadioGroup, checkedId: Int) {
        val radioCurr = requireView().findViewById<DeselectableRadioButton>(R.id.acrbtnAsHeader)
        logDebug("rg_as_header OnCheckedChange checkedId is acrbtn_as_header? " + (checkedId == radioCurr.id), "BusinessCardEditFrag")
        logDebug("acrbtn_as_header isSelected = " + radioCurr.isSelected, "BusinessCardEditFrag")
        logDebug("acrbtn_as_header isChecked = " + radioCurr.isChecked, "BusinessCardEditFrag")
    }

    private fun onDeselectClick(view: View) {
    }

    private fun onPickImageClick(view: View) {
        pickImage()
    }

    /**
     * Maps templateType "2" to majestic, "3" to blackgolden, "4" to simple and "5" to minimalist;
     * any other value falls to business, e.g. "4" gives simple and "1" gives business. Company
     * comes from the navigation args, not from the saved card.
     */
    private fun showExistingCard(businessCardInfo: CurrentBusinessCardInfoResult) {
        logDebug("showHasBusinessCardView", "BusinessCardEditFrag")
        val cardStyle: String = when(businessCardInfo.templateType) {
            "2" -> STYLE_MAJESTIC
            "3" -> STYLE_BLACKGOLDEN
            "4" -> STYLE_SIMPLE
            "5" -> STYLE_MINIMALIST
            else -> STYLE_BUSINESS
        }
        cardEditData.phone = businessCardInfo.businessCardPhone
        cardEditData.position = businessCardInfo.businessCardPost
        cardEditData.email = businessCardInfo.businessCardEmail
        cardEditData.address = businessCardInfo.businessCardAddress
        cardEditData.name = businessCardInfo.businessCardName
        cardEditData.wx = businessCardInfo.businessCardWx
        cardEditData.header = Uri.parse(businessCardInfo.firmFigureUrl)
        cardEditData.company = argsViewModel.tenantName
        changeCardStyle(cardStyle, LayoutInflater.from(requireContext()))
    }

    /**
     * Blanks every text field and sets header to Uri.EMPTY, which loadHeaderImage and submitCard
     * treat as "no portrait", then shows the business style.
     */
    private fun showEmptyCard() {
        logDebug("showNoBusinessCardView", "BusinessCardEditFrag")
        cardEditData.phone = ""
        cardEditData.position = ""
        cardEditData.email = ""
        cardEditData.address = ""
        cardEditData.name = ""
        cardEditData.wx = ""
        cardEditData.header = Uri.EMPTY
        cardEditData.company = argsViewModel.tenantName
        changeCardStyle(STYLE_BUSINESS, LayoutInflater.from(requireContext()))
    }


    /**
     * Observers are bound to viewLifecycleOwner, so they detach with the view and are re-attached
     * when the view is recreated.
     */
    private fun observeViewModels() {
        businessCardViewModel.currInfoLive.observe(viewLifecycleOwner, this::onCardSaved)
        businessCardViewModel.errorInfoLive.observe(viewLifecycleOwner, this::onCardError)
        cardInfoViewModel.authResult.observe(viewLifecycleOwner, this::onAuthResult)
        cardInfoViewModel.errorMessage.observe(viewLifecycleOwner, this::onAuthError)
    }

    private fun onAuthResult(currInfo: Resource<AuthResult>) {
        currInfo.data() ?: return
        logDebug("auth currInfo observe", "BusinessCardEditFrag")
    }

    // 显示不可取消的提示对话框 确认后执行 action
    private fun showConfirmDialog(title: String, message: String, action: () -> Unit) {
        val dialog = ErrorDialog(requireContext())
        dialog.title = title
        dialog.message = message
        dialog.setCancelable(false)
        dialog.setConfirmCallback(DialogDismissAction(dialog, action))
        dialog.setAppBarListeners({
            activity?.let {
                ImmersionBar.with(it, dialog).apply {
                    barColor(R.color.colorPrimaryDark)
                    statusBarDarkFont(true)
                    fitsSystemWindows(true)
                }.init()
            }
        }, {
            this.destroyImmersionBar(dialog)
        })

        dialog.show()
    }


    /**
     * The payload pair holds an error code first and a message second. Only codes "511" and "401"
     * get a dialog; the message text is used just in the toast branch. Any loading dialog is
     * dismissed first.
     */
    private fun onAuthError(errorResult: Resource<Pair<String, String>>) {
        val authErrorResult = errorResult.data() ?: return
        logDebug("auth errorInfo observe", "BusinessCardEditFrag")
        loadingDialog?.dismiss()

        when (authErrorResult.first) {
            "511" -> {
                showConfirmDialog("温馨提示", "你已退出该企业 请切换到个人版", EditFinishWithAuthCode511(this))
            }

            "401" -> {
                showConfirmDialog("登录状态已失效", "您的登录状态已失效，请重新登录！", EditFinishWithAuthCode401(this))
            }

            else -> {
                showErrorToast(authErrorResult.second, requireContext())
            }
        }
    }

    /**
     * Any non-null payload counts as a successful save. RESULT_OK is set on the hosting activity
     * before navigating up, so the activity's caller sees success.
     */
    private fun onCardSaved(currInfo: Resource<CurrentBusinessCardInfoResult?>) {
        currInfo.data() ?: return
        logDebug("businessCard currInfo observe", "BusinessCardEditFrag")
        requireActivity().setResult(Activity.RESULT_OK)

        loadingDialog?.dismiss()

        // 返回到上一层
        findNavController().navigateUp()
    }

    /**
     * Same code handling as onAuthError, but it passes different finish actions to the confirm
     * dialog.
     */
    private fun onCardError(errorResult: Resource<Pair<String, String>>) {
        val cardErrorResult = errorResult.data() ?: return
        logDebug("businessCard errorInfo observe", "BusinessCardEditFrag")
        loadingDialog?.dismiss()

        when (cardErrorResult.first) {
            "511" -> {
                showConfirmDialog("温馨提示", "你已退出该企业 请切换到个人版", EditFinishWithCode511(this))
            }
            "401" -> {
                showConfirmDialog("登录状态已失效", "您的登录状态已失效，请重新登录！", EditFinishWithCode401(this))
            }
            else -> {
                showErrorToast(cardErrorResult.second, requireContext())
            }
        }


    }

    // 选择头像图片
    private fun pickImage() {
        // Opens a single-select gallery with camera capture and compression enabled. The callback
        // takes the first item and prefers its compressed path when that path is non-blank. The
        // file is turned into a Uri and cropped in ClipImageActivity at ratio 1f; the crop result
        // returns to onActivityResult under REQUEST_PICK_IMAGE.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .selectionMode(1)
            .isCamera(true)
            .imageSpanCount(4)
            .isCompress(true)
            .isPreviewImage(false)
            .isGif(true)
            .imageEngine(PickerSettings.createEngine())
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onCancel() {
                    logDebug("onCancel", "TEST")
                }

                override fun onResult(result: MutableList<LocalMedia>?) {
                    logDebug("onResult result = $result", "TEST")
                    result?.let {
                        logDebug("onResult result = " + Gson().toJson(it, ImageListTypeToken().type), "TEST")

                        val imageFile = if (it[0].compressPath.isNullOrBlank()) {
                            File(it[0].path)
                        } else {
                            File(it[0].compressPath)
                        }

                        val imageUri = AppStorage.uriForFile(imageFile)
                        // The picker may return after the fragment has detached, and starting an
                        // activity from a detached fragment throws.
                        if (isAdded) {
                            // 跳转到裁剪页
                            ClipImageActivity.startForFragment(this@BusinessCardEditFragment, imageUri, 1f, REQUEST_PICK_IMAGE)
                        }
                    }
                }
            })

    }

    // 点击保存按钮 保存名片
    override fun onMenuClick() {
        logDebug("Menu setOnClickListener", "BusinessCardEditFrag")
        if (!checkNetworkConnected()) return
        submitCard()
    }

    /**
     * Checks stop at the first failure, so only one toast shows at a time. A field that is blank
     * in the model still passes the blank check when the saved card in extraData has it, e.g.
     * blank name with a saved name continues. Phone and email are then also matched against a
     * pattern, while wx and address only need to pass the blank check.
     */
    private fun submitCard() {
        // 校验头像
        if (cardEditData.header == Uri.EMPTY) {
            val headerUrl = argsViewModel.extraData?.firmFigureUrl
            if (headerUrl.isNullOrBlank()) {
                showErrorToast("请选择头像", requireContext())
                return
            }
        }

        // 校验姓名
        if (cardEditData.name.isBlank()) {
            val name = argsViewModel.extraData?.businessCardName
            if (name.isNullOrBlank()) {
                showErrorToast("姓名不能为空", requireContext())
                return
            }
        }

        // 校验职位
        if (cardEditData.position.isBlank()) {
            val position = argsViewModel.extraData?.businessCardPost
            if (position.isNullOrBlank()) {
                showErrorToast("职位不能为空", requireContext())
                return
            }
        }

        // 校验手机
        if (cardEditData.phone.isBlank()) {
            val phone = argsViewModel.extraData?.businessCardPhone
            if (phone.isNullOrBlank()) {
                showErrorToast("手机号不能为空", requireContext())
                return
            }
        }

        // Eleven digits starting with 1, e.g. 13812345678 passes, while 2381234567 or a 10-digit
        // number fails.
        val mobilePattern = "^1\\d{10}$"
        if (!cardEditData.phone.matches(Regex(mobilePattern))) {
            showErrorToast("请输入正确的手机号码", requireContext())
            return
        }

        // 校验微信号
        if (cardEditData.wx.isBlank()) {
            val wx = argsViewModel.extraData?.businessCardWx
            if (wx.isNullOrBlank()) {
                showErrorToast("微信号不能为空", requireContext())
                return
            }
        }

        // 校验邮箱
        if (cardEditData.email.isBlank()) {
            val email = argsViewModel.extraData?.businessCardEmail
            if (email.isNullOrBlank()) {
                showErrorToast("邮箱不能为空", requireContext())
                return
            }
        }

        val emailPattern = "^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-.])+\\.([A-Za-z]{2,4})$"
        if (!cardEditData.email.matches(Regex(emailPattern))) {
            showErrorToast("请输入正确的邮箱地址", requireContext())
            return
        }

        // 校验地址
        if (cardEditData.address.isBlank()) {
            val address = argsViewModel.extraData?.businessCardAddress
            if (address.isNullOrBlank()) {
                showErrorToast("地址不能为空", requireContext())
                return
            }
        }

        // 所有校验通过 显示加载动画
        showLoadingDialog()

        // 生成名片图片
        generateCardImage()
    }

    // 生成名片图片
    private fun generateCardImage() {
        // Runs on the IO dispatcher. The rendered card image is always the first upload. The
        // header is added only when its string differs from the saved firmFigureUrl. A header
        // parsed from that URL and left unchanged converts back to the same string, so only the
        // card image is sent.
        GlobalScope.launch(Dispatchers.IO) {
            // 获取名片图片 存储到本地
            val cardBmp = cardView!!.getCardBitmap()
            val savePath = AppStorage.imagePath(requireContext())
            val cardFile = File(BitmapUtil.saveBitmap(cardBmp, savePath, requireContext()))
            val imageArray = arrayListOf(cardFile)

            // 若选了新的头像 将新头像也加入到上传列表

            val cardHeaderUri = cardEditData.header.toString()
            val extraDataHeaderUri = argsViewModel.extraData?.firmFigureUrl

            if (cardHeaderUri != extraDataHeaderUri) {
                imageArray.add(File(cardEditData.header.path))
            }

            uploadImages(imageArray.toTypedArray(), UploadResultHandler(this@BusinessCardEditFragment))
        }
    }

    // 上传多张图片
    internal fun uploadImages(files: Array<File>, onResult: (String) -> Unit) {
        OssUploader.uploadDirect(
                files,
                "Image",
                onFinished = onResult
        )
    }

    /**
     * The dialog preselects the given style; a selection re-runs changeCardStyle, which
     * re-inflates the preview only if the style changed.
     */
    private fun showStyleDialog(styleName: String) {
        val dialog = StyleSelectDialog(requireContext())
        dialog.setOnStyleSelected { style ->
            changeCardStyle(style, LayoutInflater.from(requireContext()))
        }
        dialog.setCurrentStyle(styleName)
        dialog.setOnDismissListener { }
        dialog.show()
    }

    private fun checkNetworkConnected(): Boolean {
        if (!isConnected()) {
            showErrorToast("网络连接异常，请先确保已联网", requireContext())
            return false
        }
        return true
    }

    /**
     * After a successful crop, header becomes the returned Uri, or Uri.EMPTY when no data came
     * back. changeCardStyle with the unchanged styleName reuses the preview holder and only
     * redraws it. The portrait view is then reloaded after a 100 ms delay on the main dispatcher.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQUEST_PICK_IMAGE -> {
                if (resultCode == Activity.RESULT_OK) {
                    logDebug("onActivityResult", "BusinessCardEditFrag")

                    logDebug("pre header = " + cardEditData.header, "BusinessCardEditFrag")
                    cardEditData.header = data?.data ?: Uri.EMPTY
                    logDebug("currEdit.header = " + cardEditData.header, "BusinessCardEditFrag")
                    changeCardStyle(styleName, LayoutInflater.from(requireContext()))

                    // 延迟0.1秒后加载头像
                    GlobalScope.launch(Dispatchers.Main) {
                        delay(100)
                        loadHeaderImage(cardEditData.header)
                    }

                }
            }
        }
    }

    // 显示加载动画
    private fun showLoadingDialog() {
        // Returns early while a dialog is already showing, so repeated saves don't stack spinners.
        // The dialog can't be cancelled by the user; it is dismissed by the save and error
        // observers.
        if (loadingDialog?.isShowing == true) return
        loadingDialog = LoadingDialog(requireContext())
        loadingDialog!!.setCancelable(false)
        loadingDialog?.setAppBarListeners({
            val dialog = loadingDialog!!
            activity?.let {
                ImmersionBar.with(it, dialog).apply {
                    statusBarColor(R.color.colorPrimaryDark)
                    navigationBarColor(R.color.colorSnack)
                    statusBarDarkFont(true)
                    fitsSystemWindows(true)
                }.init()
            }
        }, {
            this.destroyImmersionBar(loadingDialog!!)
            loadingDialog = null
        })
        loadingDialog?.show()
    }

    /**
     * Loads into ivHeader in the fragment layout, not into the card preview. Uri.EMPTY loads the
     * default drawable directly; any other Uri uses that drawable as placeholder and as error
     * fallback.
     */
    internal fun loadHeaderImage(uri: Uri) {
        logDebug("setHeaderUriImg uri = $uri", "BusinessCardEditFrag")

        val req = if (uri == Uri.EMPTY) {
            Glide.with(requireContext())
                    .load(R.drawable.ic_header_default)
        } else {
            Glide.with(requireContext())
                    .load(uri)
                    .placeholder(R.drawable.ic_header_default)
                    .error(R.drawable.ic_header_default)
        }

        req.into(requireView().findViewById<NiceImageView>(R.id.ivHeader))
    }

    /**
     * Always updates the style thumbnail and styleName, and always redraws from cardEditData. The
     * layout is inflated only when the style differs or no preview exists. For example, picking an
     * image under the same style reuses the holder. The second showCard argument is true only for
     * the business style.
     */
    internal fun changeCardStyle(style: String, inflater: LayoutInflater) {
        logDebug("changeCardStyle", "BusinessCardEditFrag")
        // 显示当前样式
        @LayoutRes val styleLayout: Int
        val ivCardStyle: AppCompatImageView = requireView().findViewById(R.id.ivCardStyle)

        when (style) {
            STYLE_SIMPLE -> {
                ivCardStyle.setImageResource(R.mipmap.ic_card_style_simple)
                styleLayout = R.layout.part_card_style_simple
            }
            STYLE_MINIMALIST -> {
                ivCardStyle.setImageResource(R.mipmap.ic_card_style_minimalist)
                styleLayout = R.layout.part_card_style_minimalist
            }
            STYLE_MAJESTIC -> {
                ivCardStyle.setImageResource(R.mipmap.ic_card_style_majestic)
                styleLayout = R.layout.part_card_style_majestic
            }
            STYLE_BLACKGOLDEN -> {
                ivCardStyle.setImageResource(R.mipmap.ic_card_style_blackgolden)
                styleLayout = R.layout.part_card_style_blackgolden
            }
            else -> {
                ivCardStyle.setImageResource(R.mipmap.ic_card_style_business)
                styleLayout = R.layout.part_card_style_business
            }
        }

        // 换样式或尚无卡片时才重建卡片
        if (style != styleName || cardView == null) {
            val flCardContainer = requireView().findViewById<LinearLayout>(R.id.llCardContainer)
            flCardContainer.removeAllViews()
            val part = inflater.inflate(styleLayout, flCardContainer, false)
            cardView = BusinessCardViewHolder(part, true)
            flCardContainer.addView(part)
        }

        styleName = style
        cardView?.showCard(cardEditData, style == STYLE_BUSINESS)
    }

    /**
     * Each listener writes one field into cardEditData and redraws the preview with the current
     * style. showCardInfo fills the form from the model, so it relies on initViews having filled
     * the model first.
     */
    private fun bindCardEditor() {
        val partEdit = requireView().findViewById<LinearLayout>(R.id.partCardInfoEdit)
        val editor = CardInfoForm(partEdit)
        cardInfoEditor = editor

        editor.nameListener = {
            cardEditData.name = it
            cardView?.showCard(cardEditData, styleName == STYLE_BUSINESS)
        }
        editor.phoneListener = {
            cardEditData.phone = it
            cardView?.showCard(cardEditData, styleName == STYLE_BUSINESS)
        }
        editor.positionListener = {
            cardEditData.position = it
            cardView?.showCard(cardEditData, styleName == STYLE_BUSINESS)
        }
        editor.wxListener = {
            cardEditData.wx = it
            cardView?.showCard(cardEditData, styleName == STYLE_BUSINESS)
        }
        editor.emailListener = {
            cardEditData.email = it
            cardView?.showCard(cardEditData, styleName == STYLE_BUSINESS)
        }
        editor.addressListener = {
            cardEditData.address = it
            cardView?.showCard(cardEditData, styleName == STYLE_BUSINESS)
        }

        editor.showCardInfo(cardEditData)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frag_business_card_edit, container, false)
    }

    /**
     * The crash-report scene tag is set before the base class sets up the view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        CrashReport.setUserSceneTag(requireContext(), 174279)
        super.onViewCreated(view, savedInstanceState)
        initViews()
        observeViewModels()
    }

    /**
     * Looks the toolbar up on every call; requireView throws if the view doesn't exist yet or has
     * been destroyed.
     */
    override fun getToolbar(): Toolbar {
        return requireView().findViewById(R.id.tbToolbar)
    }

    /**
     * menu_save provides action_save, whose action view initViews wires to onMenuClick.
     */
    override fun getMenuResId(): Int = R.menu.menu_save

    /**
     * Drops the view-bound form and preview holders so they are not kept past the view. The null
     * cardView also forces a fresh inflate next time.
     */
    override fun onDestroyView() {
        cardInfoEditor = null
        cardView = null
        super.onDestroyView()
    }

    /**
     * The header radio button is checked before its change listener is attached, so that initial
     * check never reaches onCardStyleChecked. The model is filled from extraData only when it has
     * a non-blank name; otherwise it is blanked. Header loading and form binding follow, reading
     * the filled model.
     */
    private fun initViews() {
        requireView().findViewById<Toolbar>(R.id.tbToolbar).setNavigationOnClickListener(this::onNavigationClick)
        // If the save item has no action view, this click listener is not attached.
        getToolbar().menu.findItem(R.id.action_save).actionView?.setOnClickListener { onMenuClick() }

        requireView().findViewById<LinearLayout>(R.id.llStyle).setOnClickListener(this::onStyleClick)

        requireContext().resolveThemeAttr(R.attr.colorTheme)

        requireView().findViewById<DeselectableRadioButton>(R.id.acrbtnAsHeader).apply {
            isChecked = true
        }
        requireView().findViewById<RadioGroup>(R.id.rgAsHeader).setOnCheckedChangeListener(this::onCardStyleChecked)
        requireView().findViewById<DeselectableRadioButton>(R.id.acrbtnAsHeader).setOnClickListener(this::onDeselectClick)

        requireView().findViewById<LinearLayout>(R.id.llPickImage).setOnClickListener(this::onPickImageClick)

        // 根据名片info是否为空显示不同的卡片view
        val businessCardInfo = argsViewModel.extraData

        businessCardInfo?.let {
            if (!it.businessCardName.isNullOrBlank()) {
                showExistingCard(businessCardInfo)
            } else {
                showEmptyCard()
            }
        } ?: showEmptyCard()

        logDebug("args.extraData?.firmFigureUrl = " + cardEditData.header, "BusinessCardEditFrag")
        loadHeaderImage(cardEditData.header)

        bindCardEditor()
    }

    companion object {
        // 名片样式
        const val STYLE_BUSINESS = "business"
        const val STYLE_MAJESTIC = "majestic"
        const val STYLE_BLACKGOLDEN = "blackgolden"
        const val STYLE_SIMPLE = "simple"
        const val STYLE_MINIMALIST = "minimalist"

        /**
         * Matched in onActivityResult to recognize the crop result started from pickImage.
         */
        private const val REQUEST_PICK_IMAGE = 0
    }

}
