/*
 * Edits a business card: navigation arguments seed a mutable CurrentBusinessCardInfoResult, and
 * the form and preview fields stay in sync with it as the user types. Tapping the image area leads
 * through a source dialog, a permission request on PermissionRequestQueue, and the camera or
 * gallery into onActivityResult. That result goes to the clip activity, whose result then starts
 * ActivityResultCoroutine. The save button checks the fields in a fixed order and then starts
 * SaveCardCoroutine behind a loading dialog. The outcome arrives through the view model: data on
 * currInfoLive closes the page with RESULT_OK, and errors go to CheckResultObserver.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import androidx.navigation.NavArgsLazy

import com.bumptech.glide.Glide
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult
import com.fenlenex.hxxfapp.model.bean.MultiUploadResult
import com.fenlenex.libraries.imageclip.ClipImageActivity
import com.shehuan.niv.NiceImageView

import app.attributes.ToastUtils
import app.attributes.Resource
import app.businesscard.nav.EditBusinessCardFragmentArgs
import app.businesscard.share.BusinessCardViewModel
import app.push.click.ToolbarFragment
import app.ui.dialog.ErrorDialog
import ui.businesscard.holders.orPlaceholder
import app.util.UriPathResolver
import app.util.AppStorage
import app.permission.request.PermissionHint
import app.permission.request.PermissionRequestQueue
import app.permission.request.PermissionTrigger
import app.ui.dialog.ImageSelectDialog
import app.ui.dialog.LoadingDialog


import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.File
import com.gyf.immersionbar.ktx.destroyImmersionBar
import com.gyf.immersionbar.ImmersionBar

/**
 * EditBusinessCardFragment编辑名片页面
 *
 */
class EditBusinessCardFragment : ToolbarFragment() {
    /**
     * Created lazily on first access from the store and factory getters built from this fragment.
     * observeViewModel reads it only after the view exists.
     */
    internal val viewModel: BusinessCardViewModel by createViewModelLazy(
        BusinessCardViewModel::class,
        ActivityViewModelStoreGetter(this),
        ActivityViewModelFactoryGetter(this)
    )
    /**
     * Holds the URI handed to the camera as EXTRA_OUTPUT. The TAKE_PHOTO branch passes it to the
     * clipper, and below Android N it also supplies the file path.
     */
    private var imageUri: Uri? = null

    /**
     * Holds the file the camera is told to write into. takePhoto sets it, and on Android N and
     * later the TAKE_PHOTO branch reads its path back.
     */
    private var captureFile: File? = null
    /**
     * Set in onActivityResult from either the resolved gallery path or the capture path, before
     * the image is clipped.
     */
    internal var imageFile: File? = null
    /**
     * Supplies fresh request codes for permission triggers. Permission results, and activity
     * results with unknown codes, are forwarded to it.
     */
    private val permissionHelper = PermissionRequestQueue()
    /**
     * Navigation arguments are read lazily, and only by buildCardInfo.
     */
    private val args by NavArgsLazy(EditBusinessCardFragmentArgs::class, FragmentArgsGetter(this))
    /**
     * Null whenever no dialog is open, because the dismiss listener set in showLoading clears it.
     */
    internal var loadingDialog: LoadingDialog? = null
    /**
     * Built in initViews before the watchers are bound, because the watchers and the save button
     * read and write it. Any access before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var saveParams: CurrentBusinessCardInfoResult

    /** 创建名片**/
    internal fun createBusinessCard() {
        // showLoading returns early while a dialog is showing, so the current one is closed first
        // to let the new title appear.
        loadingDialog?.dismiss()
        showLoading("名片创建中")
        // SaveCardCoroutine runs on the IO dispatcher with this fragment as its argument. The
        // loading dialog stays until an observer in observeViewModel dismisses it.
        GlobalScope.launch(Dispatchers.IO, block = SaveCardCoroutine(this))
    }

    /**
     * Every text argument is trimmed and id is copied unchanged, so a name argument of " Li " is
     * stored as "Li".
     */
    private fun buildCardInfo() {
        saveParams = CurrentBusinessCardInfoResult(
            id = args.id,
            businessCardName = args.name.trim(),
            businessCardPost = args.position.trim(),
            businessCardPhone = args.phone.trim(),
            businessCardEmail = args.email.trim(),
            businessCardWx = args.wxId.trim(),
            businessCardAddress = args.address.trim(),
            tenantId = args.tenantId.trim(),
            firmFigureUrl = args.headImg.trim(),
            tenantName = args.companyName.trim()
        )
    }

    /**
     * Order matters here. saveParams must exist before bindTextWatchers, and the watchers must be
     * bound before fillFormFromCard. Its setText calls then fire the watchers, which refresh the
     * previews and store the trimmed values again.
     */
    private fun initViews(rootView: View) {
        buildCardInfo()
        (requireActivity() as AppCompatActivity).setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar))
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }
        // Styles the status and navigation bars for this fragment, and showLoading repeats the
        // same settings for its dialog.
        ImmersionBar.with(this).apply {
            statusBarColor(R.color.colorPrimaryDark)
            navigationBarColor(R.color.colorSnack)
            statusBarDarkFont(true)
            fitsSystemWindows(true)
            init()
        }
        bindTextWatchers()
        fillFormFromCard()
    }


    /**
     * The container only supplies layout parameters, because attaching is left to the fragment
     * manager.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_business_card, container, false)
    }

    /** 选择图片来源**/
    internal fun showPhotoChooser() {
        val dialog = ImageSelectDialog(requireContext(), false)
        dialog.setOnCameraChosen {
            dialog.dismiss()
            requestCameraPermission()
        }
        dialog.setOnAlbumChosen {
            dialog.dismiss()
            requestAlbumPermission()
        }
        dialog.show()
    }

    /** 检测输入框内容是否为空**/
    private fun bindTextWatchers() {
        requireView().findViewById<EditText>(R.id.fragment_business_card_name_et).addTextChangedListener(object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                requireView().findViewById<TextView>(R.id.tv_name).text = s?.toString()?.orPlaceholder() ?: "暂无"
                saveParams.businessCardName = s?.toString()?.trim() ?: " "
            }
        })
        requireView().findViewById<EditText>(R.id.fragment_business_card_post_et).addTextChangedListener(object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                requireView().findViewById<TextView>(R.id.tv_position).text = s?.toString()?.orPlaceholder() ?: "暂无"
                saveParams.businessCardPost = s?.toString()?.trim() ?: " "
            }
        })
        requireView().findViewById<EditText>(R.id.fragment_business_card_wx_et).addTextChangedListener(object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                saveParams.businessCardWx = s?.toString()?.trim() ?: " "
            }
        })
        requireView().findViewById<EditText>(R.id.fragment_business_card_email_et).addTextChangedListener(object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                requireView().findViewById<TextView>(R.id.tv_email).text = s?.toString()?.orPlaceholder() ?: "暂无"
                saveParams.businessCardEmail = s?.toString()?.trim() ?: " "
            }
        })
        requireView().findViewById<EditText>(R.id.fragment_business_card_address_et).addTextChangedListener(object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                requireView().findViewById<TextView>(R.id.tv_address).text = s?.toString()?.orPlaceholder() ?: "暂无"
                saveParams.businessCardAddress = s?.toString()?.trim() ?: " "
            }
        })
        requireView().findViewById<EditText>(R.id.fragment_business_card_phone_et).addTextChangedListener(object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                requireView().findViewById<TextView>(R.id.tv_phone).text = s?.toString()?.orPlaceholder() ?: "暂无"
                saveParams.businessCardPhone = s?.toString()?.trim() ?: " "
            }
        })

        // Tapping the image area starts the photo flow.
        requireView().findViewById<LinearLayout>(R.id.fragment_edit_business_image).setOnClickListener {
            showPhotoChooser()
        }

        // The checks run in the order photo, name, title, phone, phone format, WeChat, email,
        // email format, address. The first failure shows a toast and stops, and createBusinessCard
        // runs only when all of them pass.
        requireView().findViewById<Button>(R.id.fragment_edit_business_card_next).setOnClickListener {
            // This check comes first, so a missing photo is reported before any text field.
            if (saveParams.firmFigureUrl.isBlank()) {
                ToastUtils.show("职业照不能为空", requireContext())
                return@setOnClickListener
            }

            if (saveParams.businessCardName.isBlank()) {
                ToastUtils.show("姓名不能为空", requireContext())
                return@setOnClickListener
            }
            if (saveParams.businessCardPost.isBlank()) {
                ToastUtils.show("对外职称不能为空", requireContext())
                return@setOnClickListener
            }
            if (saveParams.businessCardPhone.isBlank()) {
                ToastUtils.show("手机号不能为空", requireContext())
                return@setOnClickListener
            }
            // The number must be exactly 11 digits starting with 1. "13800000000" passes, while a
            // 10-digit number or one with a "+86" prefix fails.
            if (!saveParams.businessCardPhone.matches(Regex("^1\\d{10}$"))) {
                ToastUtils.show("请输入正确的手机号码", requireContext())
                return@setOnClickListener
            }
            if (saveParams.businessCardWx.isBlank()) {
                ToastUtils.show("微信号不能为空", requireContext())
                return@setOnClickListener
            }

            if (saveParams.businessCardEmail.isBlank()) {
                ToastUtils.show("邮箱不能为空", requireContext())
                return@setOnClickListener
            }

            if (!saveParams.businessCardEmail.matches(Regex("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-.])+\\.([A-Za-z]{2,4})$"))) {
                ToastUtils.show("请输入正确的邮箱地址", requireContext())
                return@setOnClickListener
            }

            if (saveParams.businessCardAddress.isBlank()) {
                ToastUtils.show("地址不能为空", requireContext())
                return@setOnClickListener
            }
            createBusinessCard()
        }
    }

    /**
     * Both observers are tied to viewLifecycleOwner, so they stop when the view is destroyed.
     */
    private fun observeViewModel() {
        viewModel.currInfoLive.observe(viewLifecycleOwner, Observer { result ->
            if (result.data() != null) {
                loadingDialog?.dismiss()
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().onBackPressed()
            }
        })
        // Error pairs of code and message go to CheckResultObserver.
        viewModel.errorInfoLive.observe(viewLifecycleOwner, CheckResultObserver())
    }

    /**
     * initViews uses requireView, so it can only run once onCreateView has returned a view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        observeViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Subclasses override only afterTextChanged, because the other two callbacks do nothing.
     */
    abstract class EmptyTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    /**
     * Glide requests bound to this fragment load the photo URL into both image views, and default
     * images are used when the URL is blank. The company name is shown only, with no edit field.
     * The EditText calls come last so the watchers they fire see previews that are already filled.
     */
    private fun fillFormFromCard() {
        if (!saveParams.firmFigureUrl.isBlank()) {
            Glide.with(this).load(saveParams.firmFigureUrl).into(requireView().findViewById<NiceImageView>(R.id.card_icon))
            Glide.with(this).load(saveParams.firmFigureUrl).into(requireView().findViewById<NiceImageView>(R.id.niv_header))
        } else {
            requireView().findViewById<NiceImageView>(R.id.card_icon).setImageResource(R.mipmap.ic_header_card_add)
            requireView().findViewById<NiceImageView>(R.id.niv_header).setImageResource(R.mipmap.ic_header_card_cut_default)
        }
        requireView().findViewById<TextView>(R.id.tv_company).text = saveParams.tenantName
        requireView().findViewById<TextView>(R.id.tv_name).text = saveParams.businessCardName.orPlaceholder()
        requireView().findViewById<TextView>(R.id.tv_position).text = saveParams.businessCardPost.orPlaceholder()
        requireView().findViewById<TextView>(R.id.tv_phone).text = saveParams.businessCardPhone.orPlaceholder()
        requireView().findViewById<TextView>(R.id.tv_email).text = saveParams.businessCardEmail.orPlaceholder()
        requireView().findViewById<TextView>(R.id.tv_address).text = saveParams.businessCardAddress.orPlaceholder()

        requireView().findViewById<EditText>(R.id.fragment_business_card_name_et).setText(saveParams.businessCardName.trim())
        requireView().findViewById<EditText>(R.id.fragment_business_card_post_et).setText(saveParams.businessCardPost.trim())
        requireView().findViewById<EditText>(R.id.fragment_business_card_phone_et).setText(saveParams.businessCardPhone.trim())
        requireView().findViewById<EditText>(R.id.fragment_business_card_wx_et).setText(saveParams.businessCardWx.trim())
        requireView().findViewById<EditText>(R.id.fragment_business_card_email_et).setText(saveParams.businessCardEmail.trim())
        requireView().findViewById<EditText>(R.id.fragment_business_card_address_et).setText(saveParams.businessCardAddress.trim())
    }

    /**
     * A second call while a dialog is open keeps the old title. The dialog cannot be cancelled, so
     * only code can close it.
     */
    internal fun showLoading(title: String) {
        if (loadingDialog?.isShowing == true) return

        loadingDialog = LoadingDialog(requireContext()).apply {
            setLoadingTitleText(title)
            setCancelable(false)
            // When the dialog closes, its ImmersionBar styling is released and the field is
            // cleared, so the next showLoading builds a fresh dialog.
            setOnDismissListener {
                this@EditBusinessCardFragment.destroyImmersionBar(loadingDialog!!)
                loadingDialog = null
            }
            show()
            val dialog = this
            // Bar styling for the dialog is applied after show() and is skipped when the fragment
            // is no longer attached to an activity.
            activity?.let { hostActivity ->
                ImmersionBar.with(hostActivity, dialog).apply {
                    statusBarColor(R.color.colorPrimaryDark)
                    navigationBarColor(R.color.colorSnack)
                    statusBarDarkFont(true)
                    fitsSystemWindows(true)
                    init()
                }
            }
        }
    }

    /** 打开相机**/
    internal fun takePhoto() {
        // Names the file by the current time in milliseconds, so each capture gets a new file in
        // the camera directory.
        val photoPath = AppStorage.getCameraDir(requireContext()) + "/" + System.currentTimeMillis() + ".jpg"
        captureFile = File(photoPath)
        val intentToTakePhoto = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // On N and later a FileProvider content URI with a read grant is used, and older versions
        // get a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(
                requireContext(),
                "com.fenlenex.hxxfapp.pictest.fileprovider",
                captureFile!!
            )
            intentToTakePhoto.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            imageUri = Uri.fromFile(captureFile)
        }
        intentToTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(intentToTakePhoto, TAKE_PHOTO)
    }

    /** 打开相册**/
    internal fun pickImage() {
        // Opens an image picker, and its result returns under CHOOSE_PHOTO.
        val intent = Intent()
        intent.action = Intent.ACTION_PICK
        intent.type = "image/*"
        startActivityForResult(intent, CHOOSE_PHOTO)
    }

    /**
     * Hands the results to the queue, which matches them by the request code it issued.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        permissionHelper.handlePermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The trigger takes a fresh code from the queue, and its listeners come from
     * CameraPermissionRequestBlock. addHandle registers it with the hint title and message shown
     * for this request.
     */
    internal fun requestCameraPermission() {
        val request = PermissionTrigger(
            this,
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
            ),
            permissionHelper.nextRequestCode()
        )
        request.configureListeners(CameraPermissionRequestBlock(this))
        permissionHelper.addHandle(
            request, PermissionHint(
                "打开摄像机",
                "相机功能需要系统允许读写外部存储权限以及摄像头权限，请尽快设置", true,
                false
            )
        )
    }

    /**
     * The gallery and camera branches set imageFile and uri, then fall through to the clip
     * activity. A clip result starts background work, and any other code is passed to the
     * permission queue. A result other than RESULT_OK returns with nothing changed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri: Uri?
        when (requestCode) {
/** 相册**/
            CHOOSE_PHOTO -> {
                if (resultCode != Activity.RESULT_OK) return
                // The picked URI is turned into a file path for imageFile, while the original URI
                // is what goes to the clipper.
                val path = UriPathResolver.getPath(requireContext(), data!!.data)
                imageFile = File(path!!)
                uri = data.data
            }
/** 拍照**/
            TAKE_PHOTO -> {
                if (resultCode != Activity.RESULT_OK) return
                // On N and later imageUri is a content URI whose path is not a file path, so
                // captureFile is used. Below N the file URI's encoded path is the file path.
                val path = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) captureFile.toString() else imageUri!!.encodedPath!!
                imageFile = File(path)
                uri = imageUri
            }
/** 裁剪图片 **/
            CLIP_PHOTO -> {
                if (resultCode != Activity.RESULT_OK) return
                // The clipped result is handled by ActivityResultCoroutine on the Default
                // dispatcher. The return stops the method from opening the clipper again.
                GlobalScope.launch(Dispatchers.Default, block = ActivityResultCoroutine(this, data))
                return
            }
            else -> {
                permissionHelper.handleActivityResult(requestCode, resultCode, data)
                return
            }
        }
        // The clipper receives the chosen URI, the fixed float argument and CLIP_PHOTO, so its
        // result comes back to the CLIP_PHOTO branch.
        ClipImageActivity.startForFragment(this, uri!!, 0.9849246f, CLIP_PHOTO)
    }


    /**
     * Works like requestCameraPermission but asks only for storage access and uses
     * AlbumPermissionRequestBlock.
     */
    internal fun requestAlbumPermission() {
        val request = PermissionTrigger(
            this,
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            ),
            permissionHelper.nextRequestCode()
        )
        request.configureListeners(AlbumPermissionRequestBlock(this))
        permissionHelper.addHandle(
            request, PermissionHint(
                "打开相册",
                "相册功能需要系统允许读写外部存储权限，请尽快设置", true,
                false
            )
        )
    }

    /** 通过协程实现异步 **/
    /** 上传图--压缩上传**/
    suspend fun uploadBitmap(
        bitmap: Bitmap,
        outputPath: String,
        onSuccess: (MultiUploadResult) -> Unit,
        onError: (String) -> Unit
    ) {
        // The caller is suspended while CompressUploadImgCoroutine runs on IO with the bitmap,
        // output path and callbacks.
        withContext(Dispatchers.IO, CompressUploadImgCoroutine(this, bitmap, outputPath, onSuccess, onError))
    }

    /** 上传图--先压缩再上传**/
    suspend fun uploadPhotoUri(
        photoPath: Uri,
        outputPath: String,
        onSuccess: (MultiUploadResult) -> Unit,
        onError: (String) -> Unit
    ) {
        // Same as uploadBitmap, except that CompressThenUploadImgCoroutine starts from a photo URI
        // instead of a bitmap.
        withContext(Dispatchers.IO, CompressThenUploadImgCoroutine(this, photoPath, outputPath, onSuccess, onError))
    }

    /**
     * These codes are distinct so that onActivityResult can tell camera, gallery and clip results
     * apart.
     */
    private companion object {
        private const val TAKE_PHOTO = 60001

        private const val CLIP_PHOTO = 60004

        private const val CHOOSE_PHOTO = 60002
    }

    /**
     * Receives error pairs of code and message. A missing pair does nothing, and any pair
     * dismisses the loading dialog. Code "511" and code "401" each open a blocking dialog instead
     * of a toast, and every other code shows the message as a toast.
     */
    private inner class CheckResultObserver : Observer<Resource<Pair<String, String>>> {

        override fun onChanged(event: Resource<Pair<String, String>>) {
            handleResult(event)
        }

        fun handleResult(it: Resource<Pair<String, String>>) {
            it.data()?.let { (code, msg) ->
                loadingDialog?.dismiss()
                when (code) {
                    "511" -> {// errCode为511，退出当前企业版登录
                        // The dialog cannot be cancelled, so only its confirm action closes it.
                        val dialog = ErrorDialog(requireContext()).apply {
                            title = "温馨提示"
                            message = "你已退出该企业 请切换到个人版"
                            setCancelable(false)
                        }
                        dialog.setConfirmCallback(ExitAppAction(dialog, this))
                        dialog.show()
                        return@let
                    }
                    "401" -> {// 未登录或者登录已失效
                        val dialog = ErrorDialog(requireContext()).apply {
                            title = "登录状态已失效"
                            message = "您的登录状态已失效，请重新登录！"
                            setCancelable(false)
                        }
                        // On confirm, ErrorExitCallback receives the dialog and the fragment.
                        dialog.setConfirmCallback(ErrorExitCallback(dialog, this@EditBusinessCardFragment))
                        dialog.show()
                        return@let
                    }
                }

                ToastUtils.showToast(msg, requireContext())
            }

        }

        /**
         * Serves as the confirm callback for code "511". It closes the dialog, then finishes the
         * activity with RESULT_CANCELED and an "errorCode" extra of "511" so the caller can react.
         */
        private inner class ExitAppAction(
            private val dialog: ErrorDialog,
            private val observer: CheckResultObserver
        ) : () -> Unit {
            override fun invoke() {
                dismissAndFinish()
            }

            private fun dismissAndFinish() {
                dialog.dismiss()
                requireActivity().run {
                    setResult(Activity.RESULT_CANCELED, Intent().putExtra("errorCode", "511"))
                    finish()
                }
            }
        }
    }
}
