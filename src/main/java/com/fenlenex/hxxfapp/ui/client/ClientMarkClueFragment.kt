/*
 * Builds a form for adding, editing or marking a client lead, with text fields, toggle tags, a
 * channel list and a photo grid, and keeps a MarkClueTaskParams in step with every edit.
 * observeViewModel starts things: it either asks ClientViewModel for the client or builds a blank
 * new client, and each loaded ClientResult goes through bindResult, which fills the form and shows
 * the controls for its customer type. The listeners that bindListeners attaches write edits into
 * params, so edits only count once params has been created. Submit, phone lookups, errors and
 * photo uploads all return through view-model observers or upload callbacks, and these share one
 * loading dialog.
 */
package com.fenlenex.hxxfapp.ui.client

import com.gyf.immersionbar.ktx.destroyImmersionBar
import com.gyf.immersionbar.ImmersionBar
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavArgsLazy
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.fenlenex.hxxfapp.R
import app.attributes.Resource
import app.ui.dialog.ErrorDialog
import app.ui.dialog.LoadingDialog
import app.ui.dialog.MessageDialog
import f.k.a.p.reason.SingleReasonDialog
import app.attributes.logDebug
import com.fenlenex.hxxfapp.model.bean.ClientExtra
import com.fenlenex.hxxfapp.model.bean.ClientResult
import com.fenlenex.hxxfapp.model.bean.MarkClueTaskParams
import com.fenlenex.hxxfapp.model.bean.MultiUploadResult
import app.net.error.AppException
import app.attributes.showToast
import app.push.click.ConnectionSensitiveFragment
import com.fenlenex.hxxfapp.ui.businesscard.EditPhotoFragment
import com.fenlenex.hxxfapp.ui.businesscard.PhotoPreviewActivity
import com.fenlenex.hxxfapp.ui.businesscard.adapter.PhotoGridAdapter
import app.clientsearch.ui.ClueSourceAdapter
import app.client.clue.ClientMarkClueFragmentArgs
import app.client.viewmodel.ClientViewModel
import app.util.PickerSettings
import app.upload.OssUploader
import com.fenlenex.hxxfapp.wedgit.TagSelectedView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import java.io.File
import java.util.Locale

/**
 * Overrides the onConnectionChanged hook of ConnectionSensitiveFragment so that the pending upload
 * keys are dropped when connectivity is lost.
 */
class ClientMarkClueFragment : ConnectionSensitiveFragment() {

    /**
     * Every later view lookup uses requireView(), so the lookups only work while this inflated
     * layout exists, between here and onDestroyView.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View?
        = inflater.inflate(R.layout.frag_mark_clue, container, false)

    companion object

    /**
     * Chooses what onCopyOrDialResult does with a fetched number. onRefreshClick (the copy button)
     * sets it to true, which copies the number to the clipboard. onRetryClick (the call button)
     * sets it to false, which opens the dialer.
     */
    private var copyMode = false
    /**
     * The client being edited. The new-client branch of observeViewModel or onDetailLoaded sets
     * it, syncToResult and onCopyOrDialResult change it, and it is handed back to the view model.
     * While it is null, the safe-call writes in syncToResult do nothing.
     */
    private var clientResult: ClientResult? = null
    /**
     * The form state that markClueTask sends. It exists only after onDetailLoaded or the
     * new-client branch of observeViewModel has run. The text watchers and most tag handlers check
     * isInitialized first. The sign-status handlers, the phone buttons and submit read it
     * directly, so they depend on it having been set already.
     */
    internal lateinit var params: MarkClueTaskParams
    /**
     * Created in initPhotoGrid. Its remove listener and the drag callback both work on the shared
     * photoData list.
     */
    internal lateinit var photoAdapter: PhotoGridAdapter
    /**
     * Holds whatever the first OssUploader callback reports for the current upload. It is reset to
     * null when an upload answers with a non-200 code or when the connection drops.
     */
    internal var uploadTasks: Int? = null
    /**
     * Set by bindResult only for types 4 and 5: true when the client arrived with the confirmed
     * tag selected. For any other type it keeps its earlier value, false by default. onSubmitClick
     * checks it before letting such a client be switched to status 2 or 3.
     */
    private var signSelected = false
    /**
     * Copied from result.restAxbCallCount for type 5. It is decremented on each successful phone
     * fetch and may drop below zero here. Only the value clamped at zero is written back to
     * clientResult.
     */
    private var restAxbCount = 0
    /**
     * Assigned only inside the type-5 branch where result.canAxbGetPhoneB is true. Once true, it
     * stays true for the life of the fragment.
     */
    private var canAxbGetPhone = false

    override fun onDestroyView() {
        val rv = requireView().findViewById<RecyclerView>(R.id.rv_photo)
        // initPhotoGrid adds exactly one spacing decoration per view creation, so removing index 0
        // clears it. This runs before super.onDestroyView, while requireView() still returns the
        // view.
        if(rv.itemDecorationCount > 0) {
            rv.removeItemDecorationAt(0)
        }
        super.onDestroyView()
    }

    /**
     * Order matters here. The channel adapter and the text watchers are attached before
     * observeViewModel, which can call bindResult right away for a new client. bindResult then
     * needs the adapter in place, and its setText calls pass through the watchers into params.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackClick(it) }

        //渠道
        initChannelList()

        //初始化 View
        bindListeners()

        //照片
        initPhotoGrid()

        //初始化监听
        observeViewModel()
    }

    /**
     * Only the loss of connectivity is handled: the upload keys are forgotten. Regaining the
     * connection changes nothing here.
     */
    override fun onConnectionChanged(connected: Boolean) {
        if (!connected) {
            uploadTasks = null
        }
    }

    /**
     * Resolved on first access. observeViewModel reads id, needRefresh, defaultPhone and
     * customerLeaveInfoId from it.
     */
    private val navArgs: ClientMarkClueFragmentArgs by NavArgsLazy(
        ClientMarkClueFragmentArgs::class,
        ClueNavArgsProvider(this)
    )

    /**
     * The one loading dialog that every request shares. showLoading creates it, the dialog's
     * teardown listener clears the field back to null, and each result or error handler dismisses
     * whichever instance is current.
     */
    internal var loadingDialog: LoadingDialog? = null

    internal val viewModel by createViewModelLazy(
        ClientViewModel::class,
        ClueViewModelStoreProvider(this),
        ClueViewModelFactoryProvider(this)
    )

    /**
     * Backs channelAdapter by reference. bindResult clears and refills this same list, then
     * notifies the adapter, instead of replacing the list.
     */
    private val channelSources = ArrayList<ClientExtra.ClientChannelSource>()
    private var channelAdapter = ClueSourceAdapter(channelSources)

    /**
     * Registers the five observers before choosing how to load, so that whatever the view model
     * then emits has a handler. Every observer is bound to viewLifecycleOwner, so each one stops
     * when the view is destroyed.
     */
    fun observeViewModel() {
        viewModel.details.observe(viewLifecycleOwner, { onSaveResult(it) })
        viewModel.clientUpdates.observe(viewLifecycleOwner, { onDetailLoaded(it) })
        viewModel.clients.observe(viewLifecycleOwner, { onSaveSuccess(it) })
        viewModel.phones.observe(viewLifecycleOwner, { onCopyOrDialResult(it) })
        viewModel.errors.observe(viewLifecycleOwner, { onErrorResult(it) })

        // An id counts as an existing client only when it is not blank and its Long value is zero
        // or more. For example, "15" loads client 15, while a null id or "-1" falls through to the
        // new-client branch.
        if(!navArgs.id.isNullOrBlank() && (navArgs.id?.toLong() ?: -1L) >= 0L) {
            // With needRefresh set, the loader is shown and the details are requested. The details
            // observer, onSaveResult, then stores the client and calls notifyClientUpdate, and the
            // clientUpdates observer, onDetailLoaded, builds params and binds the form.
            if (navArgs.needRefresh) {
                showLoading("加载中")
                viewModel.fetchClientDetails(navArgs.id!!)
            } else {
                // No fetch is made in this case. notifyClientUpdate is called so that
                // onDetailLoaded, through clientUpdates, can bind the client the view model
                // already holds.
                viewModel.notifyClientUpdate()
            }
        } else {
            // Builds a blank client. bindResult prefers source over customerType, so source 2
            // selects the type-2 layout with an editable phone, and id -1 gives the title "添加客户".
            val result = ClientResult(
                name = null,
                customerType = 2,
                id = -1L,
                phone = navArgs.defaultPhone,
                source = 2
            )
            // params must exist before bindResult runs, because bindResult reads params.name and
            // params.phone and the text watchers write into params.
            params = MarkClueTaskParams(id = "", phone = navArgs.defaultPhone, customerLeaveInfoId = navArgs.customerLeaveInfoId)
            clientResult = result
            bindResult(result)
        }
    }

    private fun initChannelList() {
        // Only attaches the adapter. The rows come later, when bindResult fills channelSources.
        requireView().findViewById<RecyclerView>(R.id.rv_channel).adapter = channelAdapter
    }

    /**
     * The grid contents as (tag, uri) pairs. Real photos have a non-empty uri. A trailing ("",
     * Uri.EMPTY) pair is the add-button slot, and it is present whenever fewer than 9 photos are
     * in the list.
     */
    internal val photoData = ArrayList<Pair<String, Uri>>()
    private fun initPhotoGrid() {
        val list = arrayListOf<String>()
        photoData.addAll(list.map { Pair("net", Uri.parse(it)) })
        // Appends the add slot while there is room, so the grid always offers a way to add photos.
        if(photoData.size < 9) {
            photoData.add(Pair("", Uri.EMPTY))
        }

        photoAdapter = PhotoGridAdapter(photoData).also {
            it.setOnAddListener {
                "onItemAdd".logDebug("ClientMarkClueFrag")
                // The size includes the add slot, so the picker limit is 10 minus the size. For
                // example, 3 photos plus the slot gives size 4 and a limit of 6, so at most 9
                // photos in total.
                if(photoData.size < 10)
                    openImagePicker(9 - photoData.size + 1)
            }
            it.setOnItemClickListener { position, _ ->
                "onItemAdd position = $position".logDebug("ClientMarkClueFrag")
                // The stored URL carries an image-processing query for the thumbnail. It is cut at
                // "?x-oss-process=" so the preview opens the plain image:
                // "a.jpg?x-oss-process=resize" becomes "a.jpg".
                val original = photoData[position].second.toString()
                //去掉OSS图片处理参数
                val url = original.substring(0 until original.indexOf("?x-oss-process="))
                "onItemClick url = $url".logDebug("ClientMarkClueFrag")
                PhotoPreviewActivity.startFromActivity(requireActivity(), Uri.parse(url))
            }
            it.setOnRemoveListener {
                "onItemRemove position = $it".logDebug("ClientMarkClueFrag")
                photoData.removeAt(it)
                // A full grid of 9 photos has no add slot. When one photo is removed from it, the
                // last entry is a real photo, so the slot is appended again. Otherwise the slot is
                // already last and nothing is added.
                if(photoData.last().second !=  Uri.EMPTY) {
                    photoData.add(Pair("", Uri.EMPTY))
                }
                // Removing an item and possibly appending the slot both change positions, so the
                // whole list is refreshed.
                photoAdapter.notifyDataSetChanged()
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rv_photo).let {
            it.adapter = photoAdapter
            val padding = resources.getDimensionPixelSize(R.dimen.dp_9)
            // Lays the photos out in three columns with dp_9 spacing between items and no spacing
            // on the outer edge.
            it.addItemDecoration(GridSpacingItemDecoration(3, padding, false))

            // Attaches the drag callback that EditPhotoFragment also uses, giving it the same
            // adapter, so the photo cells can be dragged inside this grid.
            ItemTouchHelper(
                EditPhotoFragment.DragSortCallback(
                    photoAdapter
                )
            ).attachToRecyclerView(it)
        }
    }


    /**
     * The type that bindResult picks: source first, otherwise customerType. It drives the level
     * clearing in onSubmitClick, the markClueTask call and the type-5 call counting in
     * onCopyOrDialResult. Before any client is bound, it stays 2.
     */
    internal var customerType = 2
    private fun bindResult(result: ClientResult) {
        // source wins whenever it is non-null. For example, source null with customerType 4 gives
        // 4, while source 2 with customerType 4 gives 2.
        val type = result.source ?: result.customerType
        // A client with no usable type cannot be shown. A toast is displayed, the screen backs
        // out, and nothing below runs.
        if ((type == null || type == -1)
        ) {
            "非法来源客户类型，无法进行操作".showToast(requireContext())
            requireActivity().onBackPressed()
            return
        }

        customerType = type

        // The first matching case wins. Type 4 with signStatus 2 gives "标记线索". Type 4 with
        // signStatus 1 and id 10 gives "编辑客户". Type 2 with id -1 gives "添加客户".
        val title = when {
            (type == 4 || type == 5) && result.signStatus != 1 -> "标记线索"
            result.id <= 0L -> "添加客户"
            else -> "编辑客户"
        }
        requireView().findViewById<TextView>(R.id.tv_title).text = title

        //渠道
        val exList = result.extendInfos
        // The channel section shows only when the client has extendInfos. Otherwise the previous
        // rows stay in channelSources but are hidden.
        if(exList.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.ll_channel).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_channel).visibility = View.VISIBLE
            channelSources.clear()
            channelSources.addAll(exList)
            channelAdapter.notifyDataSetChanged()
        }


        //名
        requireView().findViewById<EditText>(R.id.et_name).setText(params.name)
        //年龄
        result.age?.let {
            // Only a positive age is shown, so 0 leaves the field as it was.
            if(it > 0)
                requireView().findViewById<EditText>(R.id.et_age).setText(it.toString())
        }

        //手机号
        var phone = params.phone
        val realPhone = params.phone
        // These phone-status controls are reset before the type branches. A repeated bind, for
        // example after onDetailLoaded fires again, then starts from the same state each time.
        requireView().findViewById<TextView>(R.id.tv_phone_hint).visibility = View.INVISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_phone_status).visibility = View.GONE
        requireView().findViewById<View>(R.id.v_phone_status).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btn_call_phone).alpha = 1f


        //性别
        requireView().findViewById<TagSelectedView>(R.id.tag_sex_male).setSelected(
            result.sex == 1
        )
        requireView().findViewById<TagSelectedView>(R.id.tag_sex_female).setSelected(
           result.sex == 2
        )

        //系统确认状态：已确认=1、无意向=2、未能确认=3
        requireView().findViewById<TagSelectedView>(R.id.tag_sign_confirmed).setSelected(
            result.signStatus == 1
        )
        requireView().findViewById<TagSelectedView>(R.id.tag_sign_not_interested).setSelected(
            result.signStatus == 2
        )
        requireView().findViewById<TagSelectedView>(R.id.tag_sign_unconfirmed).setSelected(
            result.signStatus == 3
        )



        //意向
        requireView().findViewById<TagSelectedView>(R.id.tag_level_a).setSelected(
            result.customerLevel?.toUpperCase(Locale.getDefault()) == "A"
        )
        requireView().findViewById<TagSelectedView>(R.id.tag_level_b).setSelected(
            result.customerLevel?.toUpperCase(Locale.getDefault()) == "B"
        )
        requireView().findViewById<TagSelectedView>(R.id.tag_level_c).setSelected(
            result.customerLevel?.toUpperCase(Locale.getDefault()) == "C"
        )

        //微信添加：唯一=1、多个=2
        requireView().findViewById<TagSelectedView>(R.id.tag_wechat_one).setSelected(
            result.addWeChatFlag == 1
        )
        requireView().findViewById<TagSelectedView>(R.id.tag_wechat_multiple).setSelected(
            result.addWeChatFlag == 2
        )

        //沟通
        requireView().findViewById<TagSelectedView>(R.id.tag_connect_yes).setSelected(
            result.isConnect == 1
        )
        requireView().findViewById<TagSelectedView>(R.id.tag_connect_no).setSelected(
            result.isConnect == 0
        )



        // The reason text changes only when a remark exists. The ll_reason row itself is shown
        // only by the type 4 and 5 branches.
        if(!result.signStatusRemark.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.tv_reason).text = "原因：${result.signStatusRemark}"
        }

        requireView().findViewById<TextView>(R.id.tv_phone_title).visibility = View.VISIBLE
        // Each customer type gets its own mix of phone controls, sign-status section and level
        // section. The type 4 and 5 branches read the sign tags that were just set from
        // result.signStatus.
        when (type) {
            // Type 1 can copy the number but not call it, and it has no sign-status section.
            1 -> {
                requireView().findViewById<TextView>(R.id.tv_phone_action).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_phone_notice).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.btn_copy_phone).visibility = View.VISIBLE

                requireView().findViewById<Button>(R.id.btn_call_phone).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_sign_status).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_customer_level).visibility = View.VISIBLE

            }
            // Types 2, 3 and 6 use a phone entry field: it has the phone input type, accepts at
            // most 11 characters, and shows no call or copy button.
            2, 3, 6 -> {
                requireView().findViewById<TextView>(R.id.tv_phone_action).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tv_phone_notice).visibility = View.INVISIBLE

                requireView().findViewById<LinearLayout>(R.id.ll_customer_level).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_phone_hint).visibility = View.INVISIBLE
                requireView().findViewById<EditText>(R.id.et_phone).inputType = EditorInfo.TYPE_CLASS_PHONE

                requireView().findViewById<EditText>(R.id.et_phone).filters =
                        arrayOf<InputFilter>(
                            InputFilter.LengthFilter(11)
                        )

                requireView().findViewById<Button>(R.id.btn_call_phone).visibility = View.GONE
                requireView().findViewById<Button>(R.id.btn_copy_phone).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_sign_status).visibility = View.GONE

            }
            // Type 4 shows both the copy and call buttons and the sign-status section. The reason
            // row follows the not-interested tag, and the level section is shown only when the
            // confirmed tag is on.
            4 -> {
                requireView().findViewById<TextView>(R.id.tv_phone_action).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_phone_notice).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.btn_copy_phone).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.btn_call_phone).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_sign_status).visibility = View.VISIBLE

                if (requireView().findViewById<TagSelectedView>(R.id.tag_sign_not_interested).isSelected) {
                    requireView().findViewById<LinearLayout>(R.id.ll_reason).visibility = View.VISIBLE
                }
                if (requireView().findViewById<TagSelectedView>(R.id.tag_sign_confirmed).isSelected) {
                    requireView().findViewById<LinearLayout>(R.id.ll_customer_level).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.ll_customer_level).visibility = View.GONE
                }

                // Records whether the client started out confirmed, so that onSubmitClick can ask
                // for confirmation before that status is downgraded.
                signSelected = requireView().findViewById<TagSelectedView>(R.id.tag_sign_confirmed).isSelected


            }
            // Type 5 limits how many numbers can be fetched. restAxbCount starts from the server's
            // remaining count, and the display depends on whether the real number is already
            // available.
            5 -> {

                requireView().findViewById<TextView>(R.id.tv_phone_action).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_phone_notice).visibility = View.VISIBLE
                if (requireView().findViewById<TagSelectedView>(R.id.tag_sign_confirmed).isSelected) {
                    requireView().findViewById<LinearLayout>(R.id.ll_customer_level).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.ll_customer_level).visibility = View.GONE
                }

                restAxbCount = result.restAxbCallCount

                requireView().findViewById<Button>(R.id.btn_call_phone).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_sign_status).visibility = View.VISIBLE

                if (requireView().findViewById<TagSelectedView>(R.id.tag_sign_not_interested).isSelected) {
                    requireView().findViewById<LinearLayout>(R.id.ll_reason).visibility = View.VISIBLE
                }

                signSelected = requireView().findViewById<TagSelectedView>(R.id.tag_sign_confirmed).isSelected
                // When the real number is available, the copy button appears and the status label
                // shows the green "got real number" message.
                if (result.canAxbGetPhoneB) {
                    canAxbGetPhone = result.canAxbGetPhoneB
                    requireView().findViewById<Button>(R.id.btn_copy_phone).visibility = View.VISIBLE

                    requireView().findViewById<LinearLayout>(R.id.ll_phone_status)
                            .setBackgroundColor(Color.parseColor("#E0FFEB"))
                    requireView().findViewById<AppCompatImageView>(R.id.iv_phone_verified).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_phone_status).text =
                            "已获取客户真实号码"
                    requireView().findViewById<TextView>(R.id.tv_phone_status).setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.colorCorrect,
                            context?.theme
                        )
                    )
                } else {
                    // The call button is only dimmed here when no fetches remain. Its click
                    // listener stays attached.
                    if (result.restAxbCallCount <= 0) {
                        requireView().findViewById<Button>(R.id.btn_call_phone).alpha = 0.5f
                    }
                    // Marks the displayed number as virtual, for example "123" becomes "123(虚拟)".
                    // The bare value is restored into params at the end of bindResult.
                    phone = (phone ?: "") + "(虚拟)"

                    requireView().findViewById<Button>(R.id.btn_copy_phone).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_phone_status)
                            .setBackgroundColor(Color.parseColor("#FFE3E0"))

                    requireView().findViewById<AppCompatImageView>(R.id.iv_phone_verified).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_phone_status).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_phone_status).setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.colorError,
                            context?.theme
                        )
                    )
                }


            }
            else -> {
                requireView().findViewById<TextView>(R.id.tv_phone_action).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tv_phone_notice).visibility = View.INVISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_customer_level).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_phone_hint).visibility = View.INVISIBLE
                requireView().findViewById<EditText>(R.id.et_phone).inputType = EditorInfo.TYPE_CLASS_PHONE

                requireView().findViewById<Button>(R.id.btn_call_phone).visibility = View.GONE
                requireView().findViewById<Button>(R.id.btn_copy_phone).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_sign_status).visibility = View.GONE

            }
        }

        requireView().findViewById<EditText>(R.id.et_phone).setText(phone)
        // Setting the text fires the phone watcher, which copies the displayed text, suffix
        // included, into params.phone. This puts the bare number back. For example, "123(虚拟)" is
        // displayed while params.phone returns to "123".
        if (phone != realPhone) params.phone = realPhone
    }


    /**
     * isInvalid chooses between the not-interested reasons (status "2") and the unconfirmed
     * reasons (status "3"). selected is the remark to preselect.
     */
    private fun showReasonDialog(isInvalid: Boolean, selected: String) {
        val sample = if (isInvalid) {
            resources.getStringArray(R.array.reason_not_interested)
        } else {
            resources.getStringArray(
                    R.array.reason_unconfirmed
            )
        }

        // If the previous remark is not in the list, for example an empty remark, index is -1 and
        // the dialog falls back to the first reason.
        val index = sample.indexOfFirst { it == selected }

        val title = if(isInvalid) "无意向原因" else "未能确认原因"


        SingleReasonDialog(requireContext())
            .also { dialog ->
                dialog.setAppBarListeners({
                    // The first lambda styles the system bars for this dialog through
                    // ImmersionBar, and does nothing once the fragment has no activity. The second
                    // lambda releases the bar tied to the dialog.
                    activity?.also {
                        val appBarBuilder: ImmersionBar = ImmersionBar.with(it, dialog)
                        appBarBuilder.barColor(R.color.colorPrimaryDark)
                        appBarBuilder.statusBarDarkFont(true)
                        appBarBuilder.fitsSystemWindows(true)
                        appBarBuilder.init()
                    }
                }, {
                    this.destroyImmersionBar(dialog)
                })
                dialog.setSelectedIndex(
                    if(index >= 0)
                        index
                    else
                        0
                )
                dialog.setReasons(sample)
                dialog.setTitle(title)
                // Picking a reason commits both the status and the remark to params and shows the
                // remark in the reason row.
                dialog.setSelectCallback {
                    requireView().findViewById<TextView>(R.id.tv_reason).text = "原因：$it"
                    params.signStatus = if(isInvalid) "2" else "3"
                    params.signStatusRemark = it
                }
                // The tags were already switched before the dialog opened, so on dismiss they are
                // brought back in line with params.signStatus. If the dialog was closed without a
                // pick, the earlier status is restored. For example, a client at "1" who cancels
                // the not-interested dialog returns to confirmed.
                dialog.setDismissCallback {

                    when(params.signStatus) {
                        "2" -> {
                            requireView().findViewById<TagSelectedView>(R.id.tag_sign_confirmed).setSelected(false)
                            requireView().findViewById<TagSelectedView>(R.id.tag_sign_not_interested).setSelected(true)
                            requireView().findViewById<TagSelectedView>(R.id.tag_sign_unconfirmed).setSelected(false)

                            requireView().findViewById<LinearLayout>(R.id.ll_reason).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_reason).text =
                                    "原因：${params.signStatusRemark}"
                            requireView().findViewById<LinearLayout>(R.id.ll_customer_level).visibility = View.GONE
                        }
                        "3" -> {
                            requireView().findViewById<TagSelectedView>(R.id.tag_sign_confirmed).setSelected(false)
                            requireView().findViewById<TagSelectedView>(R.id.tag_sign_not_interested).setSelected(false)
                            requireView().findViewById<TagSelectedView>(R.id.tag_sign_unconfirmed).setSelected(true)

                            // Status "3" keeps its remark text, but the reason row is hidden and
                            // the level section goes away.
                            requireView().findViewById<LinearLayout>(R.id.ll_reason).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.tv_reason).text =
                                    "原因：${params.signStatusRemark}"
                            requireView().findViewById<LinearLayout>(R.id.ll_customer_level).visibility = View.GONE
                        }
                        //未选原因时恢复为已确认
                        "1", null -> {
                            requireView().findViewById<TagSelectedView>(R.id.tag_sign_confirmed).setSelected(true)
                            requireView().findViewById<TagSelectedView>(R.id.tag_sign_not_interested).setSelected(false)
                            requireView().findViewById<TagSelectedView>(R.id.tag_sign_unconfirmed).setSelected(false)

                            requireView().findViewById<LinearLayout>(R.id.ll_reason).visibility = View.GONE
                            // Treats a null status as confirmed and writes that choice into
                            // params, clearing any remark.
                            params.signStatus = "1"
                            params.signStatusRemark = ""
                            requireView().findViewById<LinearLayout>(R.id.ll_customer_level).visibility = View.VISIBLE
                        }
                    }

                }
                dialog.show()
            }

    }

    /**
     * The dialog cannot be cancelled, so it closes only through its own buttons. callback runs on
     * confirm. The submit flow passes SubmitMarkClueTask here.
     */
    private fun showMessageDialog(title: String, tip: String, callback: () -> Unit) {
        MessageDialog(requireContext()).also {
            it.title = title
            it.message = tip
            it.onConfirm = callback
            it.setCancelable(false)
            it.setAppBarListeners({
                activity?.also { a ->
                    val appBarBuilder: ImmersionBar = ImmersionBar.with(a, it)
                    appBarBuilder.statusBarColor(R.color.colorPrimaryDark)
                    appBarBuilder.navigationBarColor(R.color.colorSnack)
                    appBarBuilder.statusBarDarkFont(true)
                    appBarBuilder.fitsSystemWindows(true)
                    appBarBuilder.init()
                }
            }, {
                this.destroyImmersionBar(it)
            })
            it.show()
        }
    }

    private fun showErrorDialog(title: String, tip: String, callback: () -> Unit) {
        ErrorDialog(requireContext()).also {
            it.title = title
            it.message = tip
            it.setCancelable(false)
            // The confirm action is built from both the dialog and the caller's exit callback. The
            // login and company errors in onErrorResult pass their exit actions this way.
            it.setConfirmCallback(ClueDialogDismissAction(it, callback))
            it.setAppBarListeners({
                activity?.also { a ->
                    val appBarBuilder: ImmersionBar = ImmersionBar.with(a, it)
                    appBarBuilder.barColor(R.color.colorPrimaryDark)
                    appBarBuilder.statusBarDarkFont(true)
                    appBarBuilder.fitsSystemWindows(true)
                    appBarBuilder.init()
                }
            }, {
                this.destroyImmersionBar(it)
            })
            it.show()
        }
    }

    /**
     * Only one loader is shown at a time. If one is already visible, this call returns and keeps
     * the old title. For example, "文件上传中" requested while a "加载中" loader is up still shows "加载中".
     * A loader that exists but is hidden gets replaced.
     */
    internal fun showLoading(title: String) {
        loadingDialog?.also {
            if(it.isShowing) return
        }
        loadingDialog = LoadingDialog(requireContext()).also {
            it.setLoadingTitleText(title)
            it.setCancelable(false)
            it.setAppBarListeners({
                // Reads the field rather than the local it, so the bars are styled for whichever
                // loader is current when the listener runs.
                val dialog = loadingDialog!!
                activity?.also { a ->
                    val appBarBuilder: ImmersionBar = ImmersionBar.with(a, dialog)
                    appBarBuilder.statusBarColor(R.color.colorPrimaryDark)
                    appBarBuilder.navigationBarColor(R.color.colorSnack)
                    appBarBuilder.statusBarDarkFont(true)
                    appBarBuilder.fitsSystemWindows(true)
                    appBarBuilder.init()
                }
            }, {
                // Clearing the field here is what lets the next showLoading build a fresh dialog
                // after this one is torn down.
                this.destroyImmersionBar(loadingDialog!!)
                loadingDialog = null
            })
        }
        loadingDialog?.show()
    }


    private fun bindListeners() {
        // The copy button goes through onRefreshClick, which fetches the number in copy mode. The
        // call button goes through onRetryClick, which fetches it in dial mode.
        requireView().findViewById<Button>(R.id.btn_copy_phone).setOnClickListener {
            onRefreshClick(it)
        }

        requireView().findViewById<Button>(R.id.btn_call_phone).setOnClickListener {
            onRetryClick(it)
        }

        // The phone status row starts hidden. bindResult also hides it again on every bind.
        requireView().findViewById<LinearLayout>(R.id.ll_phone_status).visibility = View.GONE
        requireView().findViewById<View>(R.id.v_phone_status).visibility =
            View.GONE

        //sex
        requireView().findViewById<TagSelectedView>(R.id.tag_sex_male).setOnClickListener {
            onSexMaleClick(it)
        }

        requireView().findViewById<TagSelectedView>(R.id.tag_sex_female).setOnClickListener {
            onSexFemaleClick(it)
        }

        //已确认
        requireView().findViewById<TagSelectedView>(R.id.tag_sign_confirmed).setOnClickListener {
            onSignConfirmedClick(it)
        }
        //无意向
        requireView().findViewById<TagSelectedView>(R.id.tag_sign_not_interested).setOnClickListener {
            onSignUninterestedClick(it)
        }
        //未能确认
        requireView().findViewById<TagSelectedView>(R.id.tag_sign_unconfirmed).setOnClickListener {
            onSignUnconfirmedClick(it)
        }
        //意向A
        requireView().findViewById<TagSelectedView>(R.id.tag_level_a).setOnClickListener {
            onSelectLevelAClick(it)
        }
        //意向B
        requireView().findViewById<TagSelectedView>(R.id.tag_level_b).setOnClickListener {
            onSelectLevelBClick(it)
        }
        //意向C
        requireView().findViewById<TagSelectedView>(R.id.tag_level_c).setOnClickListener {
            onSelectLevelCClick(it)
        }
        //微信添加1
        requireView().findViewById<TagSelectedView>(R.id.tag_wechat_one).setOnClickListener {
            onWeChatOneClick(it)
        }
        //微信添加2
        requireView().findViewById<TagSelectedView>(R.id.tag_wechat_multiple).setOnClickListener {
            onWeChatTwoClick(it)
        }
        //主动沟通1
        requireView().findViewById<TagSelectedView>(R.id.tag_connect_yes).setOnClickListener {
            onConnectYesClick(it)
        }
        //主动沟通2
        requireView().findViewById<TagSelectedView>(R.id.tag_connect_no).setOnClickListener {
            onConnectNoClick(it)
        }

        //备注
        requireView().findViewById<EditText>(R.id.et_clue_record).addTextChangedListener(object : TextWatcher{
            // A blank follow-up note is stored as null, not as an empty string.
            override fun afterTextChanged(s: Editable?) {
                if(::params.isInitialized)
                    params.followup = if(s.isNullOrBlank()) null else s.toString()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        //name
        requireView().findViewById<EditText>(R.id.et_name).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // The name keeps an empty string when the field is cleared, unlike age and
                // followup, which become null.
                if(::params.isInitialized)
                    params.name = s?.toString()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        //age
        requireView().findViewById<EditText>(R.id.et_age).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if(::params.isInitialized)
                    // A blank age becomes null, so syncToResult and the submitted params carry no
                    // age.
                    params.age = if(s.isNullOrBlank()) null else s.toString()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        //phone
        requireView().findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if(::params.isInitialized)
                    // Each phone edit, and each setText from bindResult, overwrites params.phone.
                    // This is why bindResult restores the bare number afterwards.
                    params.phone = s?.toString()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        //提交
        requireView().findViewById<Button>(R.id.btn_submit).setOnClickListener {
            onSubmitClick(it)
        }
    }

    /**
     * Copies the submitted form back into clientResult, turning the string codes into ints.
     * onSaveSuccess can then give the view model a client that matches what was saved. Nothing is
     * copied while clientResult is null.
     */
    internal fun syncToResult(params: MarkClueTaskParams) {
        clientResult?.phone = params.phone
        clientResult?.age = params.age?.toInt()
        clientResult?.name = params.name
        clientResult?.isConnect = params.isConnect?.toInt()
        clientResult?.addWeChatFlag = params.addWeChatFlag?.toInt()
        clientResult?.customerLevel = params.customerLevel
        clientResult?.signStatus = params.signStatus?.toInt()
        clientResult?.signStatusRemark = params.signStatusRemark
        clientResult?.sex = params.sex?.toInt()
    }

    /**
     * Listener Fun
     */

    private fun onBackClick(view: View) {
        requireActivity().onBackPressed()
    }

    //sex
    private fun onSexMaleClick(view: View) {
        // Tapping male toggles it and always clears female. Deselecting male leaves sex "0", not
        // null.
        requireView().findViewById<TagSelectedView>(R.id.tag_sex_male).setSelected(!requireView().findViewById<TagSelectedView>(R.id.tag_sex_male).isSelected)
        requireView().findViewById<TagSelectedView>(R.id.tag_sex_female).setSelected(false)
        if(::params.isInitialized)
            params.sex = if (requireView().findViewById<TagSelectedView>(R.id.tag_sex_male).isSelected) "1" else "0"
    }

    private fun onSexFemaleClick(view: View) {
        requireView().findViewById<TagSelectedView>(R.id.tag_sex_male).setSelected(false)
        requireView().findViewById<TagSelectedView>(R.id.tag_sex_female).setSelected(!requireView().findViewById<TagSelectedView>(R.id.tag_sex_female).isSelected)
        if(::params.isInitialized)
            params.sex = if (requireView().findViewById<TagSelectedView>(R.id.tag_sex_female).isSelected) "2" else "0"
    }


    /**
     * Dial mode. The loader closes after two seconds whether or not the number has arrived, and
     * the dialer opens later if the fetch succeeds.
     */
    private fun onRetryClick(view: View) {
        copyMode = false
        showLoading("加载中")
        viewModel.fetchClientPhone(params.id)
        Handler().postDelayed({
            loadingDialog?.dismiss()
        }, 2000)
    }

    /**
     * Copy mode. The loader stays up until onCopyOrDialResult or onErrorResult dismisses it.
     */
    private fun onRefreshClick(view: View) {
        copyMode = true
        showLoading("加载中")
        viewModel.fetchClientPhone(params.id)
    }


    /**
     * The level tags act as radio buttons: a tap always selects one of them, and there is no way
     * to clear the choice here.
     */
    private fun onSelectLevelAClick(view: View) {
        requireView().findViewById<TagSelectedView>(R.id.tag_level_a).setSelected(true)
        requireView().findViewById<TagSelectedView>(R.id.tag_level_b).setSelected(false)
        requireView().findViewById<TagSelectedView>(R.id.tag_level_c).setSelected(false)
        if(::params.isInitialized)
            params.customerLevel = "A"
    }

    private fun onSelectLevelBClick(view: View) {
        requireView().findViewById<TagSelectedView>(R.id.tag_level_a).setSelected(false)
        requireView().findViewById<TagSelectedView>(R.id.tag_level_b).setSelected(true)
        requireView().findViewById<TagSelectedView>(R.id.tag_level_c).setSelected(false)
        if(::params.isInitialized)
            params.customerLevel = "B"
    }

    private fun onSelectLevelCClick(view: View) {
        requireView().findViewById<TagSelectedView>(R.id.tag_level_a).setSelected(false)
        requireView().findViewById<TagSelectedView>(R.id.tag_level_b).setSelected(false)
        requireView().findViewById<TagSelectedView>(R.id.tag_level_c).setSelected(true)
        if(::params.isInitialized)
            params.customerLevel = "C"
    }

    private fun onWeChatOneClick(view: View) {
        // Deselecting either WeChat tag stores null, so the flag is left out instead of being sent
        // as "0".
        requireView().findViewById<TagSelectedView>(R.id.tag_wechat_one).setSelected( !requireView().findViewById<TagSelectedView>(R.id.tag_wechat_one).isSelected)
        requireView().findViewById<TagSelectedView>(R.id.tag_wechat_multiple).setSelected( false)
        if(::params.isInitialized)
            params.addWeChatFlag = if (requireView().findViewById<TagSelectedView>(R.id.tag_wechat_one).isSelected) "1" else null
    }

    private fun onWeChatTwoClick(view: View) {
        requireView().findViewById<TagSelectedView>(R.id.tag_wechat_one).setSelected( false)
        requireView().findViewById<TagSelectedView>(R.id.tag_wechat_multiple).setSelected( !requireView().findViewById<TagSelectedView>(R.id.tag_wechat_multiple).isSelected)
        if(::params.isInitialized)
            params.addWeChatFlag = if (requireView().findViewById<TagSelectedView>(R.id.tag_wechat_multiple).isSelected) "2" else null
    }

    private fun onConnectYesClick(view: View) {
        // Yes and no are exclusive. "0" is sent only when the no tag is on, and deselecting either
        // tag stores null.
        requireView().findViewById<TagSelectedView>(R.id.tag_connect_yes).setSelected( !requireView().findViewById<TagSelectedView>(R.id.tag_connect_yes).isSelected)
        requireView().findViewById<TagSelectedView>(R.id.tag_connect_no).setSelected( false)
        if(::params.isInitialized)
            params.isConnect = if (requireView().findViewById<TagSelectedView>(R.id.tag_connect_yes).isSelected) "1" else null
    }

    private fun onConnectNoClick(view: View) {
        requireView().findViewById<TagSelectedView>(R.id.tag_connect_yes).setSelected( false)
        requireView().findViewById<TagSelectedView>(R.id.tag_connect_no).setSelected( !requireView().findViewById<TagSelectedView>(R.id.tag_connect_no).isSelected)
        if(::params.isInitialized)
            params.isConnect = if (requireView().findViewById<TagSelectedView>(R.id.tag_connect_no).isSelected) "0" else null
    }

    //确认
    private fun onSignConfirmedClick(view: View) {
        // Confirming clears any remark and shows the level section again.
        requireView().findViewById<TagSelectedView>(R.id.tag_sign_confirmed).setSelected( true)
        requireView().findViewById<TagSelectedView>(R.id.tag_sign_not_interested).setSelected( false)
        requireView().findViewById<TagSelectedView>(R.id.tag_sign_unconfirmed).setSelected( false)
        requireView().findViewById<LinearLayout>(R.id.ll_reason).visibility =
            View.GONE

        params.signStatus = "1"
        params.signStatusRemark = ""

        requireView().findViewById<LinearLayout>(R.id.ll_customer_level).visibility =
            View.VISIBLE
    }

    //无意向
    private fun onSignUninterestedClick(view: View) {
        // The tags switch at once, and the reason dialog then either commits status "2" or
        // restores the previous status when it is dismissed. The earlier remark is preselected.
        requireView().findViewById<TagSelectedView>(R.id.tag_sign_confirmed).setSelected( false)
        requireView().findViewById<TagSelectedView>(R.id.tag_sign_not_interested).setSelected( true)
        requireView().findViewById<TagSelectedView>(R.id.tag_sign_unconfirmed).setSelected( false)
        requireView().findViewById<LinearLayout>(R.id.ll_reason).visibility =  View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_customer_level).visibility =  View.GONE

        showReasonDialog(true, params.signStatusRemark ?:"")
    }

    //未能确认
    private fun onSignUnconfirmedClick(view: View) {
        // Unconfirmed is committed immediately with no reason dialog, and any remark is cleared.
        requireView().findViewById<TagSelectedView>(R.id.tag_sign_confirmed).setSelected( false)
        requireView().findViewById<TagSelectedView>(R.id.tag_sign_not_interested).setSelected( false)
        requireView().findViewById<TagSelectedView>(R.id.tag_sign_unconfirmed).setSelected( true)
        requireView().findViewById<LinearLayout>(R.id.ll_reason).visibility = View.GONE

        params.signStatus = "3"
        params.signStatusRemark = ""
        requireView().findViewById<LinearLayout>(R.id.ll_customer_level).visibility = View.GONE
    }

    private fun onSubmitClick(view: View) {
        // A client who started out confirmed (types 4 and 5) and is now set to "2" or "3" gets a
        // warning first. Only confirming it runs SubmitMarkClueTask, and this path shows no loader
        // yet.
        if(signSelected && (params.signStatus == "2" || params.signStatus == "3")) {
            showMessageDialog("温馨提示", "切换无意向/未能确认后，该客户会删除", SubmitMarkClueTask(this))
            return
        }
        showLoading("加载中")

        //imgUrl
        val url = if(photoData.size <= 1) null else  photoData
                .filter {
                    it.second != Uri.EMPTY
                }
                .map {
                    val original = it.second.toString()
                    original.substring(0 until original.indexOf("?x-oss-process="))
                }
        params.imgUrl = url

        //未确认状态下清空意向
        if(customerType == 4 || customerType == 5) {
            // For types 4 and 5, any status other than "1", including null, sends an empty level.
            // This matches the level section, which is hidden for those statuses.
            if(params.signStatus !=  "1"){
                params.customerLevel = ""
            }
        }

        // The copy into clientResult happens before the request, so it reflects the values that
        // were submitted.
        syncToResult(params)
        viewModel.markClueTask(params, customerType)
    }

    /**
     * Observes details. It stores the fetched client in the view model and then calls
     * notifyClientUpdate, which is how onDetailLoaded receives it.
     */
    private fun onSaveResult(resource: Resource<ClientResult>) {
        resource.data?.also {
            loadingDialog?.dismiss()
            //放入viewModel
            viewModel.updateCurrentClient(it, false)
            viewModel.notifyClientUpdate()
        }
    }

    private fun onDetailLoaded(resource: Resource<ClientResult>) {
        resource.data?.also {
            // Rebuilds params from the client on every update, which replaces any edits not yet
            // submitted, and then binds the form.
            params = it.toClueTaskUpdateParams()
            clientResult = it
            bindResult(it)
        }
    }

    /**
     * On a successful save, the host activity gets RESULT_OK with errorCode "200", the new id as
     * extra, and "{}" in place of a blank tag or extra. The cast assumes the host is
     * ClientActivity.
     */
    private fun onSaveSuccess(resource: Resource<ClientResult>) {
        resource.data()?.also {
            loadingDialog?.dismiss()
            //放入viewModel
            viewModel.updateCurrentClient(clientResult)
            "保存成功".showToast(requireContext())
            (requireActivity() as ClientActivity).apply {
                extra = it.id.toString()
                setResult(
                    Activity.RESULT_OK,
                    Intent()
                        .putExtra("errorCode", "200")
                        .putExtra("tag", if (tag.isBlank()) "{}" else tag)
                        .putExtra("extra", if (extra.isBlank()) "{}" else extra)
                )
            }
            requireActivity().onBackPressed()
        }
    }

    private fun onCopyOrDialResult(resource: Resource<String>) {

        // Each successful fetch uses one call, whether it was a copy or a dial.
        resource.data()?.also { number ->
            restAxbCount -= 1
            // For type 5 without the real number, the call button is dimmed once the count reaches
            // zero. For example, a count of 1 becomes 0 after a fetch, so the button is dimmed.
            if(
                !canAxbGetPhone
                && restAxbCount <= 0
                && customerType == 5
            ) {
                requireView().findViewById<Button>(R.id.btn_call_phone).alpha = 0.5f
            }

            if(customerType == 5 && (clientResult?.restAxbCallCount?:0) > 0){
                (requireActivity() as ClientActivity).apply {
                    setResult(
                        Activity.RESULT_OK,
                        Intent()
                            .putExtra("errorCode", "200")
                            .putExtra("tag", if (tag.isBlank()) "{}" else tag)
                            .putExtra("extra", if (extra.isBlank()) "{}" else extra)
                    )
                }
            }

            // Clamped so the stored count never goes negative: a local count of -1 is saved as 0.
            clientResult?.restAxbCallCount = restAxbCount.coerceAtLeast(0)

            if (clientResult != null) {
                viewModel.updateCurrentClient(clientResult)
            }

            loadingDialog?.dismiss()
            // copyMode was set by the button that started this fetch.
            if (copyMode) {
                try {
                    //数据缓存到 clipboard
                    val manager = ContextCompat.getSystemService(requireContext(), ClipboardManager::class.java)
                    val clip = ClipData.newPlainText("Label", number)
                    manager?.setPrimaryClip(clip)
                    "复制成功".showToast(requireContext())
                } catch (e: Exception) {
                    e.printStackTrace()
                    "复制失败".showToast(requireContext())
                }
            } else {
                //调用拨号盘
                try {
                    // ACTION_DIAL only fills the number into the dialer; it does not place the
                    // call. If no app can handle it, the catch shows a toast.
                    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))
                            .setFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                            )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    "找不到拨号盘，无法启用拨号功能".showToast(requireContext())
                }
            }
        }
    }

    /**
     * Login loss, a server restart and leaving the company each end in a dialog with an exit
     * action. Any other AppException shows its message. Non-AppException failures are sorted by
     * the operation name in response.first.
     */
    private fun onErrorResult(resource: Resource<Pair<String, Exception>>) {
        val response = resource.data() ?: return
        loadingDialog?.dismiss()
        val exception = response.second
        if(exception is AppException.UnauthorizedException
            || exception is AppException.ServerRestartException)
        {
            showErrorDialog("登录状态已失效", "您的登录状态已失效，请重新登录！", ClueUnauthorizedExit(this))
            return
        } else if(exception is AppException.CompanyQuitException) {
            showErrorDialog("温馨提示", "你已退出该企业 请切换到个人版", ClueErrorExit511(this))
            return
        }else if(exception is AppException){
            (exception.message ?: "服务器异常").showToast(requireContext())
            // A failed detail load leaves nothing to edit, so the activity finishes with
            // RESULT_CANCELED and the error code.
            if(response.first == "getClientDetails") {
                requireActivity().setResult(Activity.RESULT_CANCELED, Intent().putExtra("errorCode", exception.code))
                requireActivity().finish()
            }
            return
        }
        // Only failures that are not AppException reach this point. Here response.first names the
        // request that failed.
        when(response.first) {
            "saveCheck" -> {
                (exception.message ?: return).showToast(requireContext())
            }
            "updateClientDetails" -> {
                "网络异常, 编辑用户失败，请稍后在尝试".showToast(requireContext())
            }
            "getClientDetails" -> {
                "网络异常".showToast(requireContext())
                requireActivity().onBackPressed()
            }
            else -> "网络异常".showToast(requireContext())
        }
    }

    /**
     * Opens the gallery for images, with multiple selection, a camera entry and four columns. last
     * caps how many photos can be picked. onResult uploads the picked files, and cancel only logs.
     */
    internal fun openImagePicker(last: Int) {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .selectionMode(2)
            .isCamera(true)
            .maxSelectNum(last)
            .imageSpanCount(4)
            .isPreviewImage(true)
            .isZoomAnim(true)
            .imageEngine(PickerSettings.createEngine())
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onCancel() {
                    "onCancel".logDebug("TEST")
                }

                override fun onResult(result: MutableList<LocalMedia>?) {
                    "onResult result = $result".logDebug("TEST")
                    // A null result is ignored. Otherwise each picked item's realPath becomes a
                    // File to upload.
                    if(result != null) {
                        val files = result.map { File(it.realPath) }
                        //开始上传
                        files.uploadImages()
                    }
                }

            })
    }

    /**
     * Shows the upload loader and sends all files in one direct upload. The first callback stores
     * the returned keys, and the second parses the JSON reply as MultiUploadResult.
     */
    internal fun List<File>.uploadImages() {
        showLoading("文件上传中")
        val files = this.toTypedArray()
        OssUploader.uploadDirect(files, "Image", { keys ->
            uploadTasks = keys
        }, { uploaded ->
            val response = Gson().fromJson(uploaded, MultiUploadResult::class.java)
            // Any code other than 200 counts as failure. Both handlers run through
            // launchWhenResumed, so they wait until the fragment is resumed before touching the
            // UI.
            if (response.code != 200) {
                uploadTasks = null
                lifecycleScope.launchWhenResumed(ClueUploadFailureHandler(this@ClientMarkClueFragment))
            } else {
                lifecycleScope.launchWhenResumed(ClueUploadSuccessHandler(this@ClientMarkClueFragment, response))
            }
        })

    }
}
