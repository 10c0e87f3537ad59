/*
 * Edits a grid of up to nine business-card photos, held as a comma-separated URL string, and saves
 * the result through the activity-scoped view model. `onViewCreated` builds the toolbar and grid
 * from the navigation argument's URLs and starts observing the view model. The grid keeps an add
 * placeholder (`Uri.EMPTY`) at the end while there is room. Picked images are uploaded and then
 * handed to a coroutine object on the main dispatcher; drags reorder the list through
 * `DragSortCallback`. Saving rejoins the non-placeholder URIs and sends them only when they differ
 * from the original string; the observers close the loading dialog and either navigate up or show
 * an error.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.attributes.logDebug
import app.attributes.showErrorToast
import com.fenlenex.hxxfapp.ui.businesscard.adapter.PhotoGridAdapter
import app.businesscard.nav.EditPhotoFragmentArgs
import app.businesscard.share.BusinessCardViewModel
import app.push.click.ConnectionSensitiveFragment
import app.ui.dialog.ErrorDialog
import app.ui.dialog.LoadingDialog
import app.upload.OssUploader
import app.util.PickerSettings
import com.google.gson.Gson
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult
import com.fenlenex.hxxfapp.model.bean.MultiUploadResult
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import com.tencent.bugly.crashreport.CrashReport
import com.gyf.immersionbar.ktx.destroyImmersionBar
import com.gyf.immersionbar.ImmersionBar

class EditPhotoFragment : ConnectionSensitiveFragment() {
    /**
     * Despite its name, this holds the navigation arguments; `extraData` carries the card info
     * that is being edited.
     */
    private val cardInfoViewModel: EditPhotoFragmentArgs by navArgs()
    private val editViewModel by activityViewModels<BusinessCardViewModel>()
    internal var loadingDialog: LoadingDialog? = null
    /**
     * Each entry pairs a tag ("net" for URLs loaded from the card, "" for the add placeholder)
     * with its URI. The adapter is built from this list, and every change here is followed by
     * `notifyDataSetChanged`.
     */
    internal val dataWithId = ArrayList<Pair<String, Uri>>()
    /**
     * This is the raw string as it was received, before any edits, and `submitPhotos` compares
     * against it to skip needless saves.
     */
    private val originalPhotoUrls by lazy { cardInfoViewModel.extraData?.businessCardExtDTO?.selfPhotoUrls }
    internal lateinit var mAdapter: PhotoGridAdapter

    /**
     * The result is not returned here: `observeViewModel` dismisses the loading dialog and
     * navigates up once `updateInfoNoCard` reports back.
     */
    fun submitPhotos() {
        if (dataWithId.isEmpty()) {
            findNavController().navigateUp()
        } else {
            // The add placeholder is dropped before joining, so [a, b, EMPTY] becomes "a,b". Order
            // counts, so a drag-only reorder still differs from the original and gets saved.
            val urls = dataWithId.filter { it.second != Uri.EMPTY }.joinToString(",") { it.second.toString() }
            logDebug("urls = $urls", "EditPhotoFrag")
            if (urls == originalPhotoUrls) {
                findNavController().navigateUp()
            } else {
                showLoadingDialog()
                // With no card info in the arguments, a new result with id -1 and template type
                // "1" is used as the carrier for the URLs.
                val info = (cardInfoViewModel.extraData ?: CurrentBusinessCardInfoResult(id = -1L, templateType = "1"))
                info.let {
                    it.businessCardExtDTO.selfPhotoUrls = urls
                }

                editViewModel.updateInfoNoCard(info)
            }

        }


    }

    fun setupRecycler() {
        //应该是 url
        val urls = cardInfoViewModel.extraData?.businessCardExtDTO?.selfPhotoUrls?.split(",")
            ?.filter { it.isNotBlank() }
            ?: emptyList()
        // Blank pieces are filtered out above, so an empty or "" URL string yields only the
        // placeholder.
        dataWithId.addAll(urls.map { Pair("net", Uri.parse(it)) })
        // The placeholder is added only below nine photos, so a full grid shows no add cell.
        if (dataWithId.size < 9) {
            dataWithId.add(Pair("", Uri.EMPTY))
        }
        mAdapter = PhotoGridAdapter(dataWithId)
        mAdapter.setOnAddListener {
            logDebug("onItemAdd", "EditPhotoFrag")
            val selectedCount = dataWithId.size
            // `dataWithId.size` includes the placeholder, so 3 photos plus the placeholder gives
            // 4, and the picker allows 10 - 4 = 6 more, for nine in total.
            if (selectedCount < 10) {
                openImagePicker(10 - selectedCount)
            }
        }
        mAdapter.setOnItemClickListener { position, imageView ->
            logDebug("onItemAdd position = $position", "EditPhotoFrag")
            PhotoPreviewActivity.startFromActivity(requireActivity(), dataWithId[position].second)
        }
        mAdapter.setOnRemoveListener {
            logDebug("onItemRemove position = $it", "EditPhotoFrag")
            dataWithId.removeAt(it)
            // Removing from a full nine-photo grid leaves no placeholder, so one is restored here.
            // That keeps the last entry as the placeholder and makes `size - 1` the photo count
            // below; for example, 4 photos + placeholder, remove one, gives size 4 and "3/9".
            if (dataWithId.last().second != Uri.EMPTY) {
                dataWithId.add(Pair("", Uri.EMPTY))
            }
            mAdapter.notifyDataSetChanged()
            requireView().findViewById<TextView>(R.id.tv_count).text = "${dataWithId.size - 1}/9"
        }

        requireView().findViewById<RecyclerView>(R.id.list).adapter = mAdapter
        // the trailing add placeholder is not a photo
        requireView().findViewById<TextView>(R.id.tv_count).text =
            "${dataWithId.count { it.second != Uri.EMPTY }}/9"
        // The decoration arranges spacing for three columns, and `onDestroyView` removes it again
        // at index 0.
        requireView().findViewById<RecyclerView>(R.id.list).addItemDecoration(
            GridSpacingItemDecoration(
                3,
                resources.getDimensionPixelSize(R.dimen.dp_9),
                false
            )
        )
        val itemTouchHelperCallback = DragSortCallback(mAdapter)
        ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(requireView().findViewById(R.id.list))

    }

    private fun observeViewModel() {
        // Only a non-null `data()` value counts as a completed save. It closes the dialog opened
        // by `submitPhotos` and leaves the screen.
        editViewModel.currInfoLive.observe(viewLifecycleOwner) {
            it.data()?.let {
                loadingDialog?.dismiss()
                findNavController().navigateUp()
            }
        }
        editViewModel.errorInfoLive.observe(viewLifecycleOwner) {
            val (errorCode, errorMessage) = it.data() ?: return@observe
            loadingDialog?.dismiss()
            // "511" and "401" open a dialog that cannot be cancelled and that finishes the host
            // activity. Any other code only shows its message as a toast.
            when (errorCode) {
                "511" -> {//已退出 该 企业
                    showConfirmDialog("温馨提示", "你已退出该企业 请切换到个人版", EnterpriseRemovedHandler(this))
                }

                "401" -> {
                    showConfirmDialog("登录状态已失效", "您的登录状态已失效，请重新登录！", LoginExpiredHandler(this))
                }

                else -> {
                    showErrorToast(errorMessage, requireContext())
                }
            }
        }
    }

    /**
     * The host activity gets `RESULT_CANCELED` with an "errorCode" extra of "401", so its caller
     * can tell a login expiry apart from a normal back press.
     */
    class LoginExpiredHandler(private val fragment: EditPhotoFragment) : () -> Unit {
        override fun invoke() {
            fragment.requireActivity().setResult(Activity.RESULT_CANCELED, Intent().putExtra("errorCode", "401"))
            fragment.requireActivity().finish()
        }
    }

    /**
     * This mirrors `LoginExpiredHandler`, but tags the cancelled result with "511".
     */
    class EnterpriseRemovedHandler(private val fragment: EditPhotoFragment) : () -> Unit {
        override fun invoke() {
            fragment.requireActivity().setResult(Activity.RESULT_CANCELED, Intent().putExtra("errorCode", "511"))
            fragment.requireActivity().finish()
        }
    }


    /**
     * This styles the system bars for the error dialog while it shows, and does nothing once the
     * fragment is detached from its activity.
     */
    private class DialogInsetsApplier(private val fragment: EditPhotoFragment, private val dialog: ErrorDialog) : () -> Unit {
        override fun invoke() {
            val activity = fragment.activity
            if (activity != null) {
                ImmersionBar.with(activity, dialog).apply {
                    barColor(R.color.colorPrimaryDark)
                    statusBarDarkFont(true)
                    fitsSystemWindows(true)
                }.init()
            }
        }
    }

    private class DialogInsetsClearer(private val fragment: EditPhotoFragment, private val dialog: ErrorDialog) : () -> Unit {
        override fun invoke() {
            fragment.destroyImmersionBar(dialog)
        }
    }

    /**
     * The dialog cannot be cancelled, so the user can leave it only through the confirm button,
     * which wraps `onConfirm` together with the dialog.
     */
    fun showConfirmDialog(title: String, message: String, onConfirm: () -> Unit) {
        val dialog = ErrorDialog(requireContext())
        dialog.title = title
        dialog.message = message
        dialog.setCancelable(false)
        dialog.setConfirmCallback(DismissDialogAction(dialog, onConfirm))
        dialog.setAppBarListeners(DialogInsetsApplier(this, dialog), DialogInsetsClearer(this, dialog))
        dialog.show()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_photo_edit, container, false)
    }

    /**
     * The picker's result is turned into files from each item's `realPath` and sent straight to
     * `uploadPhotos`. A null result uploads nothing, and cancelling only logs.
     */
    internal fun openImagePicker(max: Int) {
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
            .selectionMode(2)
            .isCamera(true)
            .maxSelectNum(max)
            .imageSpanCount(4)
            .isPreviewImage(true)
            .isGif(true)
            .imageEngine(PickerSettings.createEngine())
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onCancel() {
                    logDebug("onCancel", "TEST")
                }

                override fun onResult(result: List<LocalMedia>?) {
                    logDebug("onResult result = $result", "TEST")
                    val requestFile = result?.map { File(it.realPath) }
                    requestFile?.let { uploadPhotos(it) }
                }
            })

    }

    /**
     * This guard stops a second dialog from stacking over one that is already showing.
     */
    fun showLoadingDialog() {
        if (loadingDialog?.isShowing == true) {
            return
        }
        loadingDialog = LoadingDialog(requireContext())
        loadingDialog?.run {
            setCancelable(false)
            setAppBarListeners({
                val dialog = loadingDialog!!
                val activity = this@EditPhotoFragment.activity
                if (activity != null) {
                    ImmersionBar.with(activity, dialog).apply {
                        statusBarColor(R.color.colorPrimaryDark)
                        navigationBarColor(R.color.colorSnack)
                        statusBarDarkFont(true)
                        fitsSystemWindows(true)
                    }.init()
                }
            }, {
                // Clearing the field lets the next `showLoadingDialog` call build a fresh dialog
                // after this one is dismissed.
                this@EditPhotoFragment.destroyImmersionBar(loadingDialog!!)
                loadingDialog = null
            })
        }
        loadingDialog?.show()
    }


    /**
     * The upload callback returns a JSON string that is parsed into `MultiUploadResult`, where a
     * code of 200 means success. Both outcomes are switched to the main dispatcher before any UI
     * work.
     */
    internal fun uploadPhotos(files: List<File>) {
        showLoadingDialog()
        OssUploader.uploadDirect(
            files.toTypedArray(), "Image", onFinished = { uploaded ->
                val uploadResult = Gson().fromJson(uploaded, MultiUploadResult::class.java)
                if (uploadResult.code != 200) {
                    GlobalScope.launch(Dispatchers.Main, block = ShowUploadErrorCoroutine(this@EditPhotoFragment))
                } else {
                    GlobalScope.launch(
                        Dispatchers.Main,
                        block = AddUploadedImagesCoroutine(this@EditPhotoFragment, uploadResult)
                    )

                }
            }
        )
    }

    override fun onDestroyView() {
        requireView().findViewById<RecyclerView>(R.id.list).run {
            // Only index 0 is removed, which is the single spacing decoration added in
            // `setupRecycler`.
            if (itemDecorationCount > 0) {
                removeItemDecorationAt(0)
            }
        }
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        CrashReport.setUserSceneTag(requireContext(), 174284)
        super.onViewCreated(view, savedInstanceState)
        // `initToolbar` also builds the grid through `setupRecycler`, and that uses
        // `requireView()`, so it has to run here, after the view exists.
        initToolbar()
        observeViewModel()
    }

    private fun checkNetwork(): Boolean {
        // `isConnected` comes from `ConnectionSensitiveFragment`. Returning false stops the save
        // before any dialog or request starts.
        if (!isConnected()) {
            showErrorToast("网络连接异常，请先确保已联网", requireContext())
            return false
        }
        return true
    }

    /**
     * Only dragging is enabled; swipe flags are 0, so `onSwiped` never has work to do.
     */
    class DragSortCallback(private val mAdapter: PhotoGridAdapter) : ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // Every position before the last can be dragged. The last one can be dragged only when
            // the adapter says it is not the add item, which is the case for a full grid of nine
            // photos.
            val position = viewHolder.adapterPosition
            // 判断是否为添加图片的占位项（根据需求修改判断逻辑）
            return if (position < mAdapter.itemCount - 1 || !mAdapter.isAddItem(position)) {
                // 非占位项：启用拖拽功能（上下左右方向）
                makeMovementFlags(
                    ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
                    0
                )
            } else {//最后一个不能拖动
                // 占位项：禁用拖拽功能
                0
            }
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // 执行拖拽移动
            val fromPosition = viewHolder.layoutPosition
            val toPosition = target.layoutPosition

            val positionT = viewHolder.adapterPosition
            // 判断是否为添加图片的占位项（根据需求修改判断逻辑）
            return if (positionT < mAdapter.itemCount - 1 || !mAdapter.isAddItem(positionT)) {
                // Dropping onto a trailing add item is refused, which keeps the placeholder fixed
                // at the end. Returning true lets `ItemTouchHelper` go on animating the swap made
                // by `moveItem`.
                if (mAdapter.isAddItem(mAdapter.itemCount - 1) && toPosition == mAdapter.itemCount - 1) {
                    false
                } else {
                    mAdapter.moveItem(fromPosition, toPosition)
                    true
                }
            } else {//最后一个不能拖动
                return false
            }

        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // 不处理滑动删除
        }


    }

    private fun initToolbar() {
        val activity = requireActivity() as AppCompatActivity
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        // The toolbar has to be the support action bar for the options menu below to be inflated
        // into it.
        activity.setSupportActionBar(toolbar)

        toolbar.setNavigationOnClickListener {
            findNavController().navigateUp()
        }
        // Without this call, `onCreateOptionsMenu` would not be invoked for this fragment.
        setHasOptionsMenu(true)
        setupRecycler()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first removes items contributed by the activity or by earlier inflations, so
        // only the save action shows.
        menu.clear()
        inflater.inflate(R.menu.menu_save, menu)

        for (i in 0 until menu.size()) {
            val menuItem = menu.getItem(i)
            if (menuItem.itemId == R.id.action_save) {
                // The save item uses an action view, whose clicks do not reach
                // `onOptionsItemSelected`, so the listener is attached to the view directly. The
                // `!!` relies on `menu_save` giving this item an action view.
                menuItem.actionView!!.setOnClickListener {
                    logDebug("Menu setOnClickListener", "EditPhotoFrag")
                    if (!checkNetwork()) return@setOnClickListener
                    submitPhotos()
                }
            }
        }
    }

    companion object


}
