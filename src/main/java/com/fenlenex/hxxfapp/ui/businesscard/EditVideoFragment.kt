/*
 * Lets the user attach, preview, replace or clear a video and its cover image on a business card
 * record, then save the result. The card arrives through navigation arguments into
 * businessCardInfo, whose selfVideoUrl and selfVideoImgUrl hold the remote state, while videoUri
 * and coverUri hold local picks, with Uri.EMPTY meaning none. Picking runs gallery, then trimmer
 * or cropper, then onActivityResult, which fills the local URIs and redraws the panel. Saving
 * uploads any local files, writes the returned URLs into the card and calls updateInfoNoCard. Two
 * LiveData observers then handle success, by dismissing the loading dialog and leaving or
 * redrawing, and failure, by showing dialogs or a toast.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.createViewModelLazy
import androidx.navigation.NavArgsLazy
import androidx.navigation.fragment.findNavController

import app.attributes.Resource
import app.attributes.logDebug
import app.attributes.showErrorToast
import app.ui.dialog.ErrorDialog
import app.ui.dialog.LoadingDialog
import app.businesscard.nav.EditVideoFragmentArgs
import app.businesscard.share.BusinessCardViewModel
import app.push.click.ConnectionSensitiveFragment
import app.util.AppStorage
import app.util.PickerSettings
import app.upload.OssUploader

import com.bumptech.glide.Glide
import com.tencent.bugly.crashreport.CrashReport
import com.google.gson.Gson
import com.gyf.immersionbar.ktx.destroyImmersionBar
import com.gyf.immersionbar.ktx.immersionBar
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult
import com.fenlenex.hxxfapp.model.bean.MultiUploadResult
import com.fenlenex.libraries.imageclip.ClipImageActivity
import com.fenlenex.libraries.videoedit.trim.VideoTrimmerActivity
import com.fenlenex.libraries.videoplayer.SimplePlayerActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.shehuan.niv.NiceImageView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.io.File

class EditVideoFragment : ConnectionSensitiveFragment() {
    /**
     * Named like a view model but holds the navigation arguments; its extraData seeds
     * businessCardInfo in initViews.
     */
    private val cardViewModel: EditVideoFragmentArgs by NavArgsLazy(
        EditVideoFragmentArgs::class,
        VideoNavArgsProvider(this)
    )
    /**
     * Shared view model whose updateInfoNoCard performs the save and whose currInfoLive and
     * errorInfoLive report back to onCardInfoLoaded and onUploadResult.
     */
    private val editViewModel: BusinessCardViewModel by createViewModelLazy(
        BusinessCardViewModel::class,
        VideoViewModelStoreProvider(this),
        VideoViewModelFactoryProvider(this)
    )
    /**
     * Read by onCardInfoLoaded: while true, a loaded card closes the screen instead of redrawing
     * it. It starts true and onSaveClicked sets it true again.
     */
    private var isExiting = true
    /**
     * Working copy of the card that is sent on save; edits to its video fields, such as blanking
     * in onClearVideoClicked, are saved with it.
     */
    private var businessCardInfo: CurrentBusinessCardInfoResult? = null
    internal var loadingDialog: LoadingDialog? = null
    /**
     * Uri.EMPTY means no local video was picked; uploadAndSave and onVideoPreviewClicked test
     * against it to choose between local and remote.
     */
    private var videoUri: Uri = Uri.EMPTY
    private var coverUri: Uri = Uri.EMPTY
    /**
     * Holds the app-storage copy of the picked image that is handed to the crop screen.
     */
    private var pickedImageUri: Uri = Uri.EMPTY

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // These request codes match the ones given to VideoTrimmerActivity (0) and
        // ClipImageActivity (1) below. A cancelled result leaves the current URIs untouched.
        when (requestCode) {
            REQ_CODE_CHOOSE_VIDEO -> {
                if (resultCode != Activity.RESULT_OK) return
                // The trimmer returns both the trimmed video and a cover image, so picking a new
                // video also replaces any cover chosen earlier.
                videoUri =
                    data!!.getParcelableExtra("videoPath") as Uri
                coverUri =
                    data.getParcelableExtra("coverImg") as Uri
                // Called without card info, so showCover loads the local coverUri rather than any
                // remote cover.
                showCover()
            }
            REQ_CODE_CHOOSE_IMAGE -> {
                if (resultCode != Activity.RESULT_OK) return
                // The crop screen returns the cropped image as the intent data, overwriting the
                // cover that came from the trimmer.
                coverUri = data!!.data!!
                showCover()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears the menu first so that inflating it again does not add a second save item.
        menu.clear()
        inflater.inflate(R.menu.menu_save, menu)
        val count = menu.size()
        for (i in 0 until count) {
            val item = menu.getItem(i)
            if (item.itemId == R.id.action_save) {
                // The save item uses a custom action view, and clicks on it do not reach
                // onOptionsItemSelected, so the listener is set on the view itself.
                val saveButton = item.actionView
                saveButton.setOnClickListener { onSaveClicked(it) }
            }
        }
    }

    private fun onSaveClicked(it: View) {
        logDebug("Menu setOnClickListener", TAG)
        // With no connection only a toast appears, and nothing is uploaded or saved.
        if (!checkNetwork()) return
        isExiting = true
        // Passing false skips the video and cover checks in uploadAndSave, so the card is saved
        // even when it has no video.
        uploadAndSave(false)
    }

    private fun checkNetwork(): Boolean {
        if (!isConnected()) {
            showErrorToast("网络连接异常，请先确保已联网", requireContext())
            return false
        }
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.frag_video_edit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        CrashReport.setUserSceneTag(requireContext(), 174285)
        super.onViewCreated(view, savedInstanceState)
        initViews()
        observeViewModel()
    }

    private fun initViews() {
        // The cast assumes the host is an AppCompatActivity and throws otherwise.
        val activity = requireActivity() as AppCompatActivity
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        activity.setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackClicked(it) }
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true)

        businessCardInfo = cardViewModel.extraData
        requireView().findViewById<AppCompatImageButton>(R.id.btnVideo).setOnClickListener {
            onVideoPreviewClicked(
                it
            )
        }
        requireView().findViewById<AppCompatButton>(R.id.btnChooseCover).setOnClickListener {
            onPickCoverClicked(
                it
            )
        }
        requireView().findViewById<AppCompatImageButton>(R.id.btnDeleteVideo).setOnClickListener {
            onClearVideoClicked(
                it
            )
        }

        // Draws the initial state from the card's remote video URL.
        refreshPreview()
    }

    private val TAG = "EditVideoFrag"

    /**
     * Switches the panel to the has-video state. When info is null or its selfVideoImgUrl is
     * blank, the local coverUri is loaded; otherwise the remote URL is. For example, after
     * trimming, info is null, so the trimmer's cover frame is shown.
     */
    private fun showCover(info: CurrentBusinessCardInfoResult? = null) {
        requireView().findViewById<TextView>(R.id.tvUploadHint).visibility = View.GONE
        requireView().findViewById<AppCompatImageButton>(R.id.btnVideo)
            .setImageResource(R.mipmap.ic_video_stopped)
        requireView().findViewById<AppCompatImageButton>(R.id.btnDeleteVideo).visibility = View.VISIBLE
        requireView().findViewById<AppCompatButton>(R.id.btnChooseCover).visibility = View.VISIBLE
        if (info?.businessCardExtDTO?.selfVideoImgUrl.isNullOrBlank()) {
            Glide.with(this)
                .load(coverUri)
                .into(requireView().findViewById<NiceImageView>(R.id.ivVideoCover))
        } else {
            Glide.with(this)
                .load(Uri.parse(info?.businessCardExtDTO?.selfVideoImgUrl))
                .into(requireView().findViewById<NiceImageView>(R.id.ivVideoCover))
        }
    }

    /**
     * Reverses showCover: it shows the hint and the upload icon, hides the delete and cover
     * buttons, and fills the cover with flat grey.
     */
    private fun showUploadPrompt() {
        requireView().findViewById<TextView>(R.id.tvUploadHint).visibility = View.VISIBLE
        requireView().findViewById<AppCompatImageButton>(R.id.btnVideo)
            .setImageResource(R.mipmap.ic_upload)
        requireView().findViewById<AppCompatImageButton>(R.id.btnDeleteVideo).visibility = View.GONE
        requireView().findViewById<AppCompatButton>(R.id.btnChooseCover).visibility = View.GONE
        requireView().findViewById<NiceImageView>(R.id.ivVideoCover)
            .setImageDrawable(ColorDrawable(Color.parseColor("#e6e6e6")))
    }

    /**
     * Decides only by the remote video URL, so a local pick alone does not count here.
     */
    private fun refreshPreview() {
        val url = businessCardInfo?.businessCardExtDTO?.selfVideoUrl
        if (url.isNullOrBlank()) {
            showUploadPrompt()
        } else {
            showCover(businessCardInfo)
        }
    }

    /**
     * Blanks both local URIs and the card's URLs. A save afterwards, with nothing picked, sends
     * the card with empty video fields.
     */
    private fun onClearVideoClicked(view: View) {
        videoUri = Uri.EMPTY
        coverUri = Uri.EMPTY
        businessCardInfo?.businessCardExtDTO?.selfVideoUrl = ""
        businessCardInfo?.businessCardExtDTO?.selfVideoImgUrl = ""
        showUploadPrompt()
    }

    private fun onVideoPreviewClicked(it: View) {
        // 没有视频时先去选择视频
        if (videoUri == Uri.EMPTY && businessCardInfo?.businessCardExtDTO?.selfVideoUrl.isNullOrBlank()) {
            pickVideo()
            return
        }
        // A local pick takes priority over the saved video. For example, if the card has a remote
        // URL and the user has just trimmed a new clip, the local clip plays. The url!! branch is
        // reached only after the check above found the URL non-blank.
        if (videoUri != Uri.EMPTY) {
            logDebug("OnClick videoPath = $videoUri", TAG)
            SimplePlayerActivity.playLocal(this, videoUri)
        } else {
            val url = businessCardInfo?.businessCardExtDTO?.selfVideoUrl
            logDebug("OnClick videoPath = $url", TAG)
            SimplePlayerActivity.playOnline(this, url!!)
        }
    }

    private fun onPickCoverClicked(it: View) {
        // Picks one image from the gallery or camera; the result comes through the callback rather
        // than through onActivityResult.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .selectionMode(1)
            .isCamera(true)
            .imageSpanCount(4)
            .isPreviewImage(false)
            .imageEngine(PickerSettings.createEngine())
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onCancel() {
                    logDebug("onCancel", "TEST")
                }

                override fun onResult(result: List<LocalMedia>?) {
                    logDebug("onResult result = $result", "TEST")
                    result ?: return
                    var file: File
                    // Only the first selection is read. The compressed file is used when the
                    // picker produced one, and the original path otherwise.
                    if (result[0].compressPath.isNullOrBlank()) {
                        file = File(result[0].path)
                    } else {
                        file = File(result[0].compressPath)
                    }
                    // Copies the image to app storage before cropping. The crop screen is started
                    // with request code 1, so its result returns through the REQ_CODE_CHOOSE_IMAGE
                    // branch.
                    val saveFile = AppStorage.saveFile(file)
                    pickedImageUri = saveFile
                    ClipImageActivity
                        .startForFragment(
                            this@EditVideoFragment,
                            saveFile,
                            1.7777778f,
                            1
                        )

                }

            })
    }

    private fun onBackClicked(it: View) {
        findNavController().navigateUp()
    }

    /**
     * Success path of updateInfoNoCard. A null payload is ignored, and the loading dialog then
     * stays open.
     */
    private fun onCardInfoLoaded(it: Resource<CurrentBusinessCardInfoResult?>) {
        val cardInfo = it.data()
        if (cardInfo != null) {
            loadingDialog?.dismiss()
            if (isExiting) {
                findNavController().navigateUp()
            } else {
                businessCardInfo = cardInfo
                val url = businessCardInfo?.businessCardExtDTO?.selfVideoUrl
                // 视频不存在
                if (url.isNullOrBlank()) {
                    showUploadPrompt()
                } else {
                    showCover(businessCardInfo)
                }
            }
        }
    }

    private fun pickVideo() {
        // Limits videos to 1–600 seconds. The picked file's real path goes to the trimmer with
        // request code 0, and the result is handled as REQ_CODE_CHOOSE_VIDEO.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofVideo())
            .selectionMode(1)
            .isCamera(true)
            .imageSpanCount(4)
            .videoMaxSecond(600)
            .isPreviewVideo(false)
            .videoMinSecond(1)
            .imageEngine(PickerSettings.createEngine())
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onCancel() {
                    logDebug("onCancel", "TEST")
                }

                override fun onResult(result: List<LocalMedia>?) {
                    logDebug("onResult result = $result", "TEST")
                    result ?: return
                    val path = result[0].realPath
                    VideoTrimmerActivity.startFromFragment(this@EditVideoFragment, path, 0)
                }

            })
    }


    /**
     * Uploads whatever is local, then saves. With checkEmpty set, a video and a cover are each
     * required, either picked locally or already stored remotely.
     */
    private fun uploadAndSave(checkEmpty: Boolean) {
        if (checkEmpty) {
            if (videoUri == Uri.EMPTY && businessCardInfo?.businessCardExtDTO?.selfVideoUrl.isNullOrBlank()) {
                showErrorToast("请先上传视频", requireContext())
                return
            }
            if (coverUri == Uri.EMPTY && businessCardInfo?.businessCardExtDTO?.selfVideoImgUrl.isNullOrBlank()) {
                showErrorToast("请选择视频封面", requireContext())
                return
            }
        }

        showLoadingDialog()

        // The video is added before the cover, but the code does not rely on the response keeping
        // that order; see the MIME check below.
        val pathList = arrayListOf<File>()
        if (videoUri != Uri.EMPTY) {
            // Builds the File from the Uri path, so both URIs are expected to point to file paths.
            val file = File(videoUri.path!!)
            pathList.add(file)
        }
        if (coverUri != Uri.EMPTY) {
            val file = File(coverUri.path!!)
            pathList.add(file)
        }
        if (pathList.isNotEmpty()) {
            // 上传视频
            val fileArr = pathList.toTypedArray()
            // Sends all files in one request; the callback receives raw JSON, which is parsed into
            // MultiUploadResult.
            OssUploader.uploadDirect(fileArr, "Video", onProgress = { }) {
                val result = Gson().fromJson(it, MultiUploadResult::class.java)

                // A code other than 200 shows an error on the main dispatcher through GlobalScope,
                // and nothing is saved.
                if (result.code != 200) {
                    GlobalScope.launch(Dispatchers.Main, block = ShowVideoUploadErrorCoroutine(this))
                    return@uploadDirect
                }
                // 视频上传完成
                val cardInfo =
                    businessCardInfo ?: CurrentBusinessCardInfoResult(id = -1L, templateType = "1")

                // The first URL's extension decides which field it fills. With data =
                // [".../a.mp4", ".../b.jpg"], "mp4" maps to "video/mp4", so a.mp4 becomes
                // selfVideoUrl and b.jpg becomes selfVideoImgUrl. If only a cover was uploaded,
                // the image type sets only selfVideoImgUrl. An unknown extension gives a null type
                // and takes the else branch.
                val extension = MimeTypeMap.getFileExtensionFromUrl(result.data[0])
                val mimeType =
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                logDebug("UploadService extension=$extension, mimeType=$mimeType", TAG)

                if (mimeType != null && mimeType.contains("video")) {
                    cardInfo.businessCardExtDTO.selfVideoUrl = result.data[0]
                    if (result.data.size > 1)
                        cardInfo.businessCardExtDTO.selfVideoImgUrl =
                            result.data[1]
                } else {
                    cardInfo.businessCardExtDTO.selfVideoImgUrl = result.data[0]
                    if (result.data.size > 1) cardInfo.businessCardExtDTO.selfVideoUrl =
                        result.data[1]
                }
                // 上传资料
                editViewModel.updateInfoNoCard(cardInfo)
            }
        } else {
            // 无需上传视频及封面
            val cardInfo =
                businessCardInfo ?: CurrentBusinessCardInfoResult(id = -1L, templateType = "1")
            // 上传资料
            editViewModel.updateInfoNoCard(cardInfo)
        }
    }



    /**
     * The dialog cannot be cancelled, so the user leaves only through the confirm callback, which
     * gets both the dialog and onConfirm. Two lambdas are passed: one applies the immersion bar
     * styling and one destroys it.
     */
    private fun showConfirmDialog(title: String, message: String, onConfirm: () -> Unit) {
        val errDialog = ErrorDialog(requireContext())
        errDialog.title = title
        errDialog.message = message
        errDialog.setCancelable(false)
        errDialog.setConfirmCallback(DismissVideoDialogAction(errDialog, onConfirm))
        errDialog.setAppBarListeners({
            immersionBar(errDialog) {
                barColor(R.color.colorPrimaryDark)
                statusBarDarkFont(true)
                fitsSystemWindows(true)
            }
        }) {
            destroyImmersionBar(errDialog)
        }
        errDialog.show()
    }

    /**
     * A dialog that is already showing blocks a second one. The teardown lambda sets loadingDialog
     * to null, so the next call builds a new dialog.
     */
    private fun showLoadingDialog() {
        if (loadingDialog?.isShowing == true) return
        loadingDialog = LoadingDialog(requireContext())
        loadingDialog!!.setCancelable(false)
        loadingDialog?.also { dialog ->
            dialog.setAppBarListeners({
                immersionBar(loadingDialog!!) {
                    statusBarColor(R.color.colorPrimaryDark)
                    navigationBarColor(R.color.colorSnack)
                    statusBarDarkFont(true)
                    fitsSystemWindows(true)
                }
            }) {
                destroyImmersionBar(loadingDialog!!)
                loadingDialog = null
            }
        }
        loadingDialog?.show()
    }

    /**
     * Error path from the view model: first is a code and second a message. "401" and "511" open
     * blocking dialogs whose confirm actions receive this fragment; any other code shows second as
     * a toast. A null payload is ignored.
     */
    private fun onUploadResult(it: Resource<Pair<String, String>>) {
        val pair = it.data()
        if (pair != null) {
            loadingDialog?.dismiss()

            when (pair.first) {
                "401" -> {
                    showConfirmDialog("登录状态已失效", "您的登录状态已失效，请重新登录！", Finish401Action(this))
                }
                "511" -> {
                    showConfirmDialog("温馨提示", "你已退出该企业 请切换到个人版", Finish511Action(this))
                }
                else -> {
                    showErrorToast(pair.second, requireContext())
                }
            }
        }
    }

    /**
     * The observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and
     * are attached again with each new view.
     */
    private fun observeViewModel() {
        editViewModel.currInfoLive.observe(viewLifecycleOwner) {
            onCardInfoLoaded(it)
        }
        editViewModel.errorInfoLive.observe(viewLifecycleOwner) {
            onUploadResult(it)
        }
    }

    companion object {
        /**
         * These must match the request codes passed to VideoTrimmerActivity.startFromFragment and
         * ClipImageActivity.startForFragment.
         */
        const val REQ_CODE_CHOOSE_VIDEO = 0
        const val REQ_CODE_CHOOSE_IMAGE = 1
    }


}
