/*
 * Lets the user write a follow-up note and attach up to nine photos, then submits both through the
 * activity-scoped ClientViewModel. The photo list dataWithId is shared with the grid adapter. A
 * trailing entry with an empty Uri serves as the add tile, and the add, remove and click listeners
 * keep that entry in place. Picked images go to OssUploader, and the parsed result is handed to a
 * success or failure handler that runs once the fragment is resumed. The menu click submits the
 * note, and the ViewModel's updates and errors streams close the screen with a result code or show
 * a toast. One loadingDialog reference is reused for both uploading and submitting.
 */
package com.fenlenex.hxxfapp.ui.client

import com.gyf.immersionbar.ktx.destroyImmersionBar
import com.gyf.immersionbar.ImmersionBar
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.attributes.Resource
import app.attributes.log
import app.attributes.toast
import com.fenlenex.hxxfapp.ui.businesscard.adapter.PhotoGridAdapter
import app.client.clue.AddClueRecordFragmentArgs
import app.client.viewmodel.ClientViewModel
import app.net.error.AppException
import app.net.error.AppException.CompanyQuitException
import app.net.error.AppException.ServerRestartException
import app.net.error.AppException.UnauthorizedException
import app.push.click.ToolbarFragment
import app.ui.dialog.ErrorDialog
import app.ui.dialog.LoadingDialog
import app.upload.OssUploader
import app.util.PickerSettings
import com.google.gson.Gson
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.MultiUploadResult
import com.fenlenex.hxxfapp.ui.businesscard.EditPhotoFragment
import com.fenlenex.hxxfapp.ui.businesscard.PhotoPreviewActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import java.io.File

class AddClueRecordFragment : ToolbarFragment() {

    /**
     * Supplies the record id that onMenuClick sends with the submission.
     */
    private val args: AddClueRecordFragmentArgs by navArgs()

    /**
     * Scoped to the activity, so the updates and errors observed here come from the same instance
     * that updateExtendInfos is called on.
     */
    private val viewModelDelegate: ClientViewModel by activityViewModels()

    /**
     * Each pair holds a tag and a Uri: "net" marks a parsed URL, and "" with Uri.EMPTY marks the
     * add tile. The adapter reads this same list, so every change here must be followed by a
     * notify call.
     */
    internal val dataWithId = mutableListOf<Pair<String, Uri>>()
    internal var photoAdapter: PhotoGridAdapter? = null

    /**
     * Set to the latest progress value from the uploader, and set to null when an upload fails or
     * onConnectionChanged reports the view as not visible.
     */
    internal var uploadItems: Int? = null
    internal var loadingDialog: LoadingDialog? = null // 记录当前加载弹窗引用

    /**
     * Each getter calls findViewById through requireView, so it only works between onCreateView
     * and the end of onDestroyView.
     */
    private val tb_toolbar get() = requireView().findViewById<Toolbar>(R.id.tb_toolbar)
    private val etContent get() = requireView().findViewById<EditText>(R.id.etContent)
    private val rvPhotos get() = requireView().findViewById<RecyclerView>(R.id.rvPhotos)


    companion object

    /**
     * 返回按钮点击事件
     */
    private fun onBackClick(view: View) {
        requireActivity().onBackPressed()
    }

    /**
     * 显示确认弹窗
     */
    private fun showConfirmDialog(
        titleStr: String,
        msgStr: String,
        confirmAction: (() -> Unit)?
    ) {
        // The dialog cannot be cancelled, so confirmAction can only run after the user presses
        // confirm, which also dismisses it.
        val errorDialog = ErrorDialog(
            context = requireContext(),
        ).apply {
            this.title = titleStr
            this.message = msgStr
            setCancelable(false) // 禁止点击外部关闭
            setConfirmCallback {
                dismiss()
                confirmAction?.invoke()
            }
            // Applies the immersion bar styling while the dialog's app bar is shown and removes it
            // on hide, so the bar state follows the dialog's lifetime.
            setAppBarListeners(
                onAppBarShow = {
                    activity?.let {
                        ImmersionBar.with(it, this).apply {
                            barColor(R.color.colorPrimaryDark)
                            statusBarDarkFont(true)
                            fitsSystemWindows(true)
                            init()
                        }
                    }
                },
                onAppBarHide = {
                    this@AddClueRecordFragment.destroyImmersionBar(this)
                }
            )
        }

        errorDialog.show()
    }

    /**
     * 初始化监听
     */
    private fun initListeners() {
    }

    /**
     * 订阅ViewModel核心回调
     */
    private fun observeViewModel() {
        // Both observers are tied to viewLifecycleOwner, so they stop when the view is destroyed
        // and are added again when a new view is created.
        viewModelDelegate.updates.observe(viewLifecycleOwner) { resource ->
            handleSaveResult(resource)
        }

        // 提交错误回调（统一错误处理）
        viewModelDelegate.errors.observe(viewLifecycleOwner) { resource ->
            handleSubmitError(resource)
        }

    }

    /**
     * 处理保存成功逻辑
     */
    private fun handleSaveResult(resource: Resource<Unit>) {
        // A null from getContentIfNotHandled means there is no content left to handle, so the
        // method returns without toasting or closing the screen.
        if (resource.getContentIfNotHandled() == null) return
        loadingDialog?.dismiss()
        "保存成功".toast(requireContext())

        // The cast assumes that ClientActivity hosts this fragment. The result carries errorCode
        // "200" and the activity's tag, and a blank tag becomes "{}".
        val parent = requireActivity() as ClientActivity
        parent.setResult(
            Activity.RESULT_OK,
            Intent()
                .putExtra("errorCode", "200")
                .putExtra("tag", if (parent.tag.isBlank()) "{}" else parent.tag)
        )

        requireActivity().onBackPressed()
    }

    /**
     * 处理提交错误逻辑（区分异常类型）
     */
    private fun handleSubmitError(resource: Resource<Pair<String, Exception>>) {
        // error.first names the operation that failed, such as "getClientDetails", "saveCheck" or
        // "addClueRecord", and error.second is the exception that was thrown.
        val error = resource.getContentIfNotHandled() ?: return
        loadingDialog?.dismiss()
        // Only the first matching branch runs, so the login and company cases are tested before
        // the general AppException branch.
        when (val e = error.second) {
            // 登录失效
            is UnauthorizedException, is ServerRestartException -> {
                showConfirmDialog("登录状态已失效", "您的登录状态已失效，请重新登录！") {
                    requireActivity().setResult(
                        Activity.RESULT_CANCELED,
                        Intent().putExtra("errorCode", "401")
                    )
                    requireActivity().finish()
                }
            }

            is CompanyQuitException -> {
                showConfirmDialog("温馨提示", "你已退出该企业 请切换到个人版") {
                    requireActivity().setResult(
                        Activity.RESULT_CANCELED,
                        Intent().putExtra("errorCode", "511")
                    )
                    requireActivity().finish()
                }
            }

            // 服务器异常
            is AppException -> {
                // 优先取异常自带消息
                val exceptionMsg = e.message ?: "服务器异常"
                exceptionMsg.toast(requireContext())
                // 详情接口失败时带上错误码退出界面
                if (error.first == "getClientDetails") {
                    requireActivity().setResult(
                        Activity.RESULT_CANCELED,
                        Intent().putExtra("errorCode", e.code)
                    )
                    requireActivity().finish()
                    return
                }
            }

            // 其他异常（网络错误、解析错误等）
            else -> {
                // For "saveCheck", an exception with no message returns early and shows no toast.
                val msg = when (error.first) {
                    "saveCheck" -> e.message ?: return
                    "addClueRecord" -> "网络异常, 添加跟进失败，请稍后在尝试"
                    else -> "网络异常"
                }
                msg.toast(requireContext())
            }
        }
    }

    /**
     * 初始化照片网格
     */
    private fun initPhotoGrid() {
        // urls is created empty, so the map below adds nothing.
        val urls = arrayListOf<String>()

        dataWithId.addAll(urls.map { url -> "net" to Uri.parse(url) })
        // Adds the add tile only while there are fewer than nine entries.
        if (dataWithId.size < 9) {
            dataWithId.add("" to Uri.EMPTY)
        }

        photoAdapter = PhotoGridAdapter(dataWithId).apply {
            setOnAddListener {
                "onItemAdd".log("AddClueRecordFrag")
                // The size includes the add tile, so selectCount comes to 10 minus the size. For
                // example, three photos plus the tile give a size of 4, which allows 6 more picks
                // and a total of 9.
                if (dataWithId.size < 10) {
                    val selectCount = 9 - dataWithId.size + 1
                    openPicker(selectCount)
                }
            }

            setOnItemClickListener { position, _ ->
                "onItemAdd position = $position".log("AddClueRecordFrag")
                // The preview shows the URL cut just before "?x-oss-process=", so the image opens
                // without its processing parameters.
                val url = dataWithId[position].second.toString()
                // 去掉 OSS 图片处理参数，预览原图
                val urlOri = url.slice(0 until url.indexOf("?x-oss-process="))
                "onItemClick url = $urlOri".log("AddClueRecordFrag")
                PhotoPreviewActivity.startFromActivity(
                    requireActivity(),
                    Uri.parse(urlOri)
                )
            }

            setOnRemoveListener { position ->
                "onItemRemove position = $position".log("AddClueRecordFrag")
                // After the removal, if the last entry is a photo, the add tile is appended again.
                // For example, removing one photo from a full grid of nine leaves eight photos
                // plus the tile.
                dataWithId.removeAt(position)
                if (dataWithId.last().second != Uri.EMPTY) dataWithId.add("" to Uri.EMPTY)
                photoAdapter?.notifyDataSetChanged()
            }
        }

        rvPhotos.apply {
            adapter = photoAdapter
            val space = this@AddClueRecordFragment.resources.getDimensionPixelSize(R.dimen.dp_9)
            addItemDecoration(GridSpacingItemDecoration(3, space, false))
            // Dragging reorders items through the shared drag-sort callback. The force unwrap
            // relies on photoAdapter having been set just above.
            val itemTouchHelper = ItemTouchHelper(EditPhotoFragment.DragSortCallback(photoAdapter!!))
            itemTouchHelper.attachToRecyclerView(this)
        }
    }

    /**
     * 选择照片
     */
    internal fun openPicker(selectCount: Int) {
        PictureSelector
            .create(this)
            .openGallery(
                PictureMimeType.ofImage()
            ).selectionMode(2)
            .isCamera(true)
            .maxSelectNum(selectCount)
            .imageSpanCount(4)
            .isPreviewImage(true)
            .isZoomAnim(
                true
            )
            .imageEngine(
                PickerSettings.createEngine()
            )
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onCancel() { "onCancel".log("TEST") }
                // Each picked item is turned into a File from its realPath and uploaded as one
                // batch. A null result, or a cancel, uploads nothing.
                override fun onResult(result: List<LocalMedia>?) {
                    "onResult result = $result".log("TEST")
                    result?.let {
                        val files = it.map { media -> File(media.realPath) }
                        uploadImages(files)
                    }
                }
            })
    }


    /**
     * 上传图片
     */
    internal fun uploadImages(files: List<File>) {
        // Shows the loading dialog before the upload starts. The dialog is not dismissed in this
        // method.
        showLoading("文件上传中")
        // onFinished parses the uploader's JSON into MultiUploadResult, and any code other than
        // 200 counts as a failure.
        OssUploader.uploadDirect(
            files = files.toTypedArray(),
            dir = "Image",
            onProgress = { uploadItems = it },
            onFinished = { uploaded ->
                val result = Gson().fromJson(uploaded, MultiUploadResult::class.java)
                if (result.code != 200) {
                    uploadItems = null

                    // launchWhenResumed holds the handler back until the fragment is resumed, so
                    // UI work does not run while it is stopped.
                    lifecycleScope
                        .launchWhenResumed(UploadFailureHandler(this))
                }
                else {
                    lifecycleScope
                        .launchWhenResumed(UploadSuccessHandler(this, result))
                }
            }
        )
    }


    /**
     * 显示加载弹窗
     */
    private fun showLoading(text: String) {
        // Returning early keeps a second loading dialog from stacking on one that is already
        // showing.
        if (loadingDialog?.isShowing == true) return // 已显示则不重复创建
        // The show callback reads loadingDialog, which is assigned when this expression completes.
        // The callback runs only after show() is called below, so the field is already set by
        // then.
        loadingDialog = LoadingDialog(requireContext()).apply {
            setLoadingTitleText(text) // 自定义加载文字
            setCancelable(false) // 禁止点击外部关闭

            setAppBarListeners(
                onAppBarShow = {
                    val dialog = loadingDialog!!
                    activity?.let {
                        ImmersionBar.with(it, dialog).apply {
                            statusBarColor(R.color.colorPrimaryDark)
                            navigationBarColor(R.color.colorSnack)
                            statusBarDarkFont(true)
                            fitsSystemWindows(true)
                            init()
                        }
                    }
                },
                onAppBarHide = {
                    this@AddClueRecordFragment.destroyImmersionBar(loadingDialog!!)
                    loadingDialog = null // 销毁后置空
                }
            )
        }
        // The hide callback sets loadingDialog back to null, so the next showLoading call creates
        // a new dialog.
        loadingDialog?.show()
    }


    /**
     * When the view is reported as not visible, the stored upload progress is cleared.
     */
    override fun onConnectionChanged(visible: Boolean) {
        if (!visible) {
            uploadItems = null
        }
    }

    /**
     * 提交
     */
    override fun onMenuClick() {
        // The loading dialog stays open until a result arrives on updates or errors and one of the
        // handlers dismisses it.
        showLoading("加载中")
        // A size of 1 or less means only the add tile is present, so diff is null. Otherwise the
        // add tile is filtered out, and each URL is cut before "?x-oss-process=". For example, two
        // photos plus the tile give a list of two URLs.
        val createLocalFile = if (dataWithId.size > 1) {
            dataWithId.filter { it.second != Uri.EMPTY }.map {
                val pairTwoStr = it.second.toString()
                // 去掉 OSS 图片处理参数
                pairTwoStr.slice(0 until pairTwoStr.indexOf("?x-oss-process="))
            }
        } else null

        viewModelDelegate.updateExtendInfos(
            id = args.id,
            oldValue = etContent.text.toString(),
            diff = createLocalFile,
        )
    }

    override fun getToolbar(): Toolbar {
        return tb_toolbar
    }

    override fun getMenuResId(): Int {
        return R.menu.menu_save_txt
    }

    /**
     * initPhotoGrid needs the inflated view for rvPhotos, and observeViewModel needs
     * viewLifecycleOwner, so both run here rather than in onCreate.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tb_toolbar.setNavigationOnClickListener { onBackClick(it) }

        initListeners()
        initPhotoGrid()
        observeViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.frag_add_clue_record, container, false)
    }

    override fun onDestroyView() {
        // These lines run before super.onDestroyView while requireView still succeeds. Clearing
        // the listener and the adapter drops their references to the old view.
        tb_toolbar.setNavigationOnClickListener(null)
        photoAdapter = null
        rvPhotos.adapter = null
        super.onDestroyView()
    }
}
