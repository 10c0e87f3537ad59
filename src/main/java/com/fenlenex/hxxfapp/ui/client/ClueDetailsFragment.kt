/*
 * Shows one client lead, fetched by id through a ClientViewModel scoped to the hosting activity,
 * and lets the user call, text or copy the client's number, add or edit follow-ups and delete
 * follow-up records. onViewCreated starts the fetch, wires the two lists and the click handlers,
 * then subscribes to five view-model streams, and each stream feeds one handler here. Every phone
 * action calls fetchClientPhoneWithTag with a tag constant, and onPhoneActionResult uses the
 * returned tag to pick the SMS, dial or clipboard path. Client type 5 switches on a virtual-dial
 * mode: isAxbMode, canAxbGetPhoneB and restAxbCallCount are set in bindClientDetails and gate the
 * action buttons. A tapped record's index is stored in selectedRecordIndex before the confirm
 * dialog opens, so onDeleteResult can later remove that row.
 */
package com.fenlenex.hxxfapp.ui.client

import com.gyf.immersionbar.ktx.destroyImmersionBar
import com.gyf.immersionbar.ImmersionBar
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import app.attributes.Resource
import app.attributes.resolveThemeAttr
import app.attributes.showErrorToast
import app.attributes.showSuccessToast
import app.ui.dialog.ErrorDialog
import app.ui.dialog.LoadingDialog
import app.ui.dialog.MessageDialog
import app.net.error.AppException
import app.net.error.AppException.CompanyQuitException
import app.net.error.AppException.ServerRestartException
import app.net.error.AppException.UnauthorizedException
import app.push.click.ConnectionSensitiveFragment
import app.client.clue.ClueDetailsFragmentArgs
import app.client.clue.ClueDetailsFragmentDirections
import app.clientsearch.ui.ClueRecordAdapter
import app.clientsearch.ui.ClueSourceAdapter
import app.client.viewmodel.ClientViewModel
import com.amulyakhare.textdrawable.TextDrawable
import com.bumptech.glide.Glide
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.ClientExtra
import com.fenlenex.hxxfapp.model.bean.ClientResult
import com.fenlenex.hxxfapp.model.bean.ClueRecord
import com.shehuan.niv.NiceImageView
import java.util.Locale

/**
 * 客户线索详情 Fragment
 * 功能：线索信息展示、操作按钮（通话、短信、复制）、渠道/跟进列表、跟进编辑
 */
class ClueDetailsFragment : ConnectionSensitiveFragment() {
    /**
     * Scoped to the activity, so the same instance and its pending results outlive this fragment's
     * view.
     */
    internal val viewModel by activityViewModels<ClientViewModel>()
    /**
     * Assigned in initRecordList. onDeleteResult and bindClientDetails touch it, so they must not
     * run before that call.
     */
    lateinit var mRecordAdapter: ClueRecordAdapter
    /** 当前客户完整信息 */
    private var clientResult: ClientResult? = null
    /**
     * Remaining virtual calls. It is copied from the client in virtual-dial mode and decremented
     * on each phone result, and it starts at 0.
     */
    private var restAxbCallCount: Int = 0
    /**
     * Only ever set to true here, and only for client type 5.
     */
    private var isAxbMode: Boolean = false
    private var canAxbGetPhoneB: Boolean = false
    /**
     * Holds at most one loading dialog. Its second app-bar callback resets this field to null.
     */
    internal var loadingDialog: LoadingDialog? = null
    /**
     * Fragment fields survive view recreation, so only the first onViewCreated of this instance
     * hides the content behind a loading dialog.
     */
    private var isFirstLoad = true
    /** 渠道信息列表 */
    private val channelSources = ArrayList<ClientExtra.ClientChannelSource>()
    /** 渠道列表适配器 */
    private var channelAdapter = ClueSourceAdapter(channelSources)
    /** 跟进记录列表 */
    internal val followUpRecords = ArrayList<ClueRecord>()
    /** 当前选中的跟进记录位置（用于删除） */
    internal var selectedRecordIndex: Int = -1
    private val args: ClueDetailsFragmentArgs by navArgs()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.frag_clue_details, container, false)
    }

    /**
     * Swaps in a no-op scroll listener so that onContentScroll, which calls requireView, does
     * nothing once the view is being torn down. The adapters live in fields, so they are detached
     * from the RecyclerViews before the views go away.
     */
    override fun onDestroyView() {
        requireView().findViewById<NestedScrollView>(R.id.nsv_content).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener(::onScrollNoop))
        requireView().findViewById<RecyclerView>(R.id.rv_channel_sources).adapter = null
        requireView().findViewById<RecyclerView>(R.id.rv_follow_up_records).adapter = null
        super.onDestroyView()
    }

    /**
     * The fetch starts before the observers attach. These are lifecycle-aware observe calls, and
     * such a stream hands its latest value to a newly added observer, so a quick result is still
     * delivered.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackClick() }
        // With a blank id the screen toasts and navigates back, but the list and listener setup
        // below still runs.
        if (args.id.isBlank()) {
            showErrorToast("找不到对应的客户", requireContext())
            requireActivity().onBackPressed()
        } else {
            // INVISIBLE hides the content while keeping its layout. bindClientDetails sets it back
            // to VISIBLE once data arrives.
            if (args.needRefresh && isFirstLoad) {
                isFirstLoad = false
                requireView().findViewById<NestedScrollView>(R.id.nsv_content).visibility = View.INVISIBLE
                showLoadingDialog("加载中", true)
            }
            // Runs on every view creation, so returning to this screen refreshes the client.
            viewModel.fetchClientDetails(args.id)
        }
        initChannelList()
        initRecordList()
        bindListeners()
        observeViewModel()
    }

    /**
     * Has the OnScrollChangeListener signature so it can replace onContentScroll in onDestroyView.
     */
    private fun onScrollNoop(v: NestedScrollView, x: Int, y: Int, ox: Int, oy: Int) {
    }

    /**
     * 滚动时更新顶部栏背景透明度：滚动到底部时完全不透明，否则随滚动距离渐显。
     */
    private fun onContentScroll(
        v: NestedScrollView,
        x: Int,
        y: Int,
        ox: Int,
        oy: Int
    ) {
        requireView().let { view ->
            val contentScroll = view.findViewById<NestedScrollView>(R.id.nsv_content)
            val appBar = view.findViewById<View>(R.id.v_title_bar_bg)
            // At the bottom of the content the bar is forced opaque, even when the content is too
            // short to scroll far. For example, with range 2000, viewport 1500 and y 500, the sum
            // is 2000, so alpha becomes 1.
            if (contentScroll.computeVerticalScrollRange() <= contentScroll.height + y) {
                appBar.alpha = 1f
            } else {
                // y is divided by a float height, so there is no integer truncation. For a 120 px
                // bar, y 60 gives 0.5, and y 240 gives 2, which is capped to 1.
                appBar.alpha = (y / appBar.height.toFloat()).coerceAtMost(1f)
            }
        }
    }

    private fun onBackClick() {
        requireActivity().onBackPressed()
    }


    /**
     * 点击短信：AXB 模式下无法获取真实号码时不处理，否则获取号码后跳转短信。
     */
    private fun onSmsClick() {
        // When no real number can be fetched, the tap is ignored. bindClientDetails has already
        // shown these buttons as selected.
        if (isAxbMode && !canAxbGetPhoneB) {
            return
        }
        // The dialog is closed by onPhoneActionResult or onErrorResult, or by the delayed dismiss
        // two seconds later, whichever comes first.
        showLoadingDialog("加载中")
        viewModel.fetchClientPhoneWithTag(
            args.id,
            TAG_GET_CLIENT_PHONE_SMS
        )
        // Handler() binds to the calling thread's looper, here the main thread. The delayed call
        // dismisses whatever dialog loadingDialog holds at that moment.
        Handler().postDelayed({ dismissCopyLoadingDelay()}, 2000L)
    }

    private  fun dismissCopyLoadingDelay(){
        loadingDialog?.dismiss()
    }
    /**
     * 点击复制：获取号码后复制到剪贴板
     */
    private fun onCopyPhoneClick() {
        // Same gate as onSmsClick: copying is ignored while a virtual-dial client has no
        // obtainable real number.
        if (isAxbMode && !canAxbGetPhoneB) {
            return
        }
        showLoadingDialog("加载中")
        viewModel.fetchClientPhoneWithTag(args.id, TAG_GET_CLIENT_PHONE_COPY)
        Handler().postDelayed({
            dismissCopyLoadingDelayed()
        }, 2000L)
    }

    private  fun  dismissCopyLoadingDelayed(){
        loadingDialog?.dismiss()
    }
    private fun onAddRecordClick() {
        openFollowUpRecords()
    }

    private fun onEditClick() {
        openClueEdit()
    }

    /**
     * 复制次要电话号码到剪贴板。
     */
    private fun onCopySecondPhoneClick(clientResult: ClientResult) {
        // phone2 comes from the client object captured when bindClientDetails attached this
        // listener.
        val phone2 = clientResult.phone2
        if (phone2.isNullOrBlank()) {
            showSuccessToast("复制电话失败", requireContext())
        } else try {
            // If the service lookup returns null, setPrimaryClip is skipped and the success toast
            // still shows.
            val clipboardManager: ClipboardManager? = ContextCompat.getSystemService(
                requireContext(),
                ClipboardManager::class.java
            )
            val clipData: ClipData = ClipData.newPlainText("Label", phone2)
            clipboardManager?.setPrimaryClip(clipData)
            showSuccessToast("复制成功\n你可以通过号码联系客户或添加微信", requireContext())
        } catch (e: Exception) {
            e.printStackTrace()
            showSuccessToast("复制电话失败", requireContext())
        }
    }

    private fun onCallClick() {
        // Unlike SMS and copy, calling stays allowed without a real number while calls remain. For
        // example, with a count of 2 the request goes out, and with 0 the tap is ignored.
        if (this.isAxbMode && !this.canAxbGetPhoneB && restAxbCallCount <= 0) {
            return
        }
        showLoadingDialog("加载中")
        viewModel.fetchClientPhoneWithTag(args.id, TAG_GET_CLIENT_PHONE_CALL)
        Handler().postDelayed({dismissLoadingDialogOnDelay()},2000L)


    }

    private  fun dismissLoadingDialogOnDelay(){
        this.loadingDialog?.dismiss()
    }
    /**
     * Bound to viewLifecycleOwner, so the observers are removed with the view and added again on
     * each onViewCreated.
     */
    private fun observeViewModel() {
        // Details results go to onSaveResult, which only forwards them to the view model. The UI
        // is bound only when clientUpdates reaches onDetailsResult.
        viewModel.details.observe(this.viewLifecycleOwner, ::onSaveResult)
        viewModel.clientUpdates.observe(this.viewLifecycleOwner, ::onDetailsResult)
        viewModel.phoneTags.observe(this.viewLifecycleOwner, ::onPhoneActionResult)
        viewModel.recordDeletes.observe(this.viewLifecycleOwner, ::onDeleteResult)
        viewModel.errors.observe(this.viewLifecycleOwner, ::onErrorResult)
    }

    private fun onSaveResult(it: Resource<*>) {
        // Null data is ignored, and the loading dialog then stays until some other handler
        // dismisses it.
        val result = it.data as ClientResult?
        result?.let {
            loadingDialog?.dismiss()
            viewModel.updateCurrentClient(result, false)
            viewModel.notifyClientUpdate()
        }
    }

    private fun onDetailsResult(resource: Resource<*>) {
        @Suppress("UNCHECKED_CAST") val result = resource.data as ClientResult?
        if (result == null) return
        // Cached so onPhoneActionResult can write the updated call count back into the same
        // object.
        clientResult = result
        bindClientDetails(result)
    }

    private fun onPhoneActionResult(resource: Resource<*>) {
        // Expects a (tag, phone) pair. Null data returns early, leaving the dialog to the delayed
        // dismiss.
        val (tag, phone) = resource.data() as Pair<String, String>?
            ?: return

        this.loadingDialog?.dismiss()
        // Decremented on every phone result, whatever the mode or tag. It is only shown and stored
        // in the branch below.
        this.restAxbCallCount--
        if (isAxbMode && !this.canAxbGetPhoneB) {
            // Throws ClassCastException if the fragment is hosted by any other activity.
            val activity = requireActivity() as ClientActivity
            val target = Intent()
                .putExtra("errorCode", "200")
                .putExtra("tag", if (activity.tag.isBlank()) "{}" else activity.tag)
            activity.setResult(Activity.RESULT_OK, target)
            requireView().findViewById<TextView>(R.id.tv_call)
                .text = "虚拟拨号(剩${this.restAxbCallCount.coerceAtLeast(0)}次)"
            // At zero the call icon and label are marked selected, matching the state
            // bindClientDetails gives an exhausted count.
            if (this.restAxbCallCount <= 0) {
                requireView().findViewById<AppCompatImageView>(R.id.iv_call).isSelected= true
                requireView().findViewById<TextView>(R.id.tv_call).isSelected= true
            }
            if (this.clientResult != null) {
                val client = this.clientResult!!
                client.restAxbCallCount = this.restAxbCallCount.coerceAtLeast(0)
                // Stores the reduced count in the cached client so later binds start from it.
                viewModel.updateCurrentClient(client)
            }
        }
        // A tag outside these three does nothing beyond the steps above.
        when (tag) {
            TAG_GET_CLIENT_PHONE_SMS -> {
                try {
                    // NEW_TASK starts the messaging app as its own task. A missing handler, such
                    // as ActivityNotFoundException, lands in the catch.
                    startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("sms:$phone"))
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    showErrorToast("找不到发送程序，无法启用发送短信功能", requireContext())
                }
            }
            TAG_GET_CLIENT_PHONE_CALL -> {
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    startActivity(
                        Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    showErrorToast("找不到拨号盘，无法启用拨号功能", requireContext())
                }
            }

            TAG_GET_CLIENT_PHONE_COPY -> {
                try {
                    val clipboardManager: ClipboardManager? = ContextCompat.getSystemService(
                        requireContext(),
                        ClipboardManager::class.java
                    )
                    val clipData: ClipData = ClipData.newPlainText("Label", phone)
                    clipboardManager?.setPrimaryClip(clipData)
                    showSuccessToast("复制成功\n你可以通过号码联系客户或添加微信", requireContext())
                } catch (e: Exception) {
                    e.printStackTrace()
                    showSuccessToast("复制电话失败", requireContext())
                }
            }
        }
    }

    /**
     * Any non-null data counts as a successful delete.
     */
    private fun onDeleteResult(it: Resource<*>) {
        if (it.data() != null) {
            this.loadingDialog?.dismiss()
            showErrorToast("删除成功", requireContext())
            val activity = requireActivity() as ClientActivity
            val intent = Intent()
                .putExtra("errorCode", "200")
                .putExtra("tag", if (activity.tag.isBlank()) "{}" else activity.tag)
            activity.setResult(Activity.RESULT_OK, intent)
            // Bounds check: with 3 rows and index 1, row 1 is removed and notifyItemRemoved(1)
            // shifts the later rows up. An index of -1 or out of range leaves the list unchanged.
            if (selectedRecordIndex >= 0 && selectedRecordIndex < followUpRecords.size) {
                followUpRecords.removeAt(selectedRecordIndex)
                mRecordAdapter.notifyItemRemoved(selectedRecordIndex)
            }
        }
    }

    private fun onErrorResult(it: Resource<*>) {
        // Error events are (operation name, exception) pairs. Null data is ignored.
        @Suppress("UNCHECKED_CAST") val error = it.data() as Pair<String, Exception>? ?: return
        loadingDialog?.dismiss()
        // when takes the first matching branch, so these AppException subclasses must stay above
        // the general AppException case or they would never be reached. Any other exception falls
        // through to the name-based branch below.
        when (val e = error.second) {
            is UnauthorizedException, is ServerRestartException -> {
                showConfirmDialog(
                    "登录状态已失效",
                    "您的登录状态已失效，请重新登录！",
                    UnauthorizedExit(this)
                )
                return
            }
            is CompanyQuitException -> {
                showConfirmDialog(
                    "温馨提示",
                    "你已退出该企业 请切换到个人版",
                    ErrorExit511(this)
                )
                return
            }
            is AppException -> {
                showErrorToast(e.message ?: "服务器异常", requireContext())
                // An AppException while loading details ends the activity with RESULT_CANCELED and
                // the server's code.
                if (error.first == "getClientDetails") {
                    requireActivity().setResult(Activity.RESULT_CANCELED, Intent().putExtra("errorCode", e.code))
                    requireActivity().finish()
                }
                return
            }
        }
        // Only non-AppException failures get here, keyed by operation name.
        when (error.first) {
            "getClientDetails" -> {
                showErrorToast("网络异常", requireContext())
                requireActivity().onBackPressed()
            }
            "updateClientDetails" -> showErrorToast("网络异常, 编辑用户失败，请稍后在尝试", requireContext())
            "saveCheck" -> showErrorToast(error.second.message ?: return, requireContext())
            else -> showErrorToast("网络异常", requireContext())
        }
    }

    /**
     * Not cancelable, so the dialog only closes through its confirm action. UnauthorizedExit and
     * ErrorExit511 are passed in as the () -> Unit callback.
     */
    private fun showConfirmDialog(title: String, message: String, callback: () -> Unit) {
        val dialog = ErrorDialog(requireContext())
        dialog.title = title
        dialog.message = message
        dialog.setCancelable(false)
        dialog.setConfirmCallback(DismissDialogAction(dialog, callback))
        // The first callback applies ImmersionBar styling to the dialog's window. The second
        // releases it through destroyImmersionBar.
        dialog.setAppBarListeners({
            activity?.let {
                ImmersionBar.with(it, dialog).apply {
                    barColor(R.color.colorPrimaryDark)
                    statusBarDarkFont(true)
                    fitsSystemWindows(true)
                    init()
                }
            }
        }, { this@ClueDetailsFragment.destroyImmersionBar(dialog) })
        dialog.show()
    }

    /**
     * 显示加载弹窗，已在显示时不重复创建。
     * @param message 提示文案
     */
    internal fun showLoadingDialog(message: String, transparent: Boolean = false) {
        // A dialog already showing is kept as is. For example, the transparent one from
        // onViewCreated is not replaced by a tap's non-transparent one.
        if (loadingDialog?.isShowing == true) return
        loadingDialog = LoadingDialog(requireContext(), transparent)
        loadingDialog!!.setLoadingTitleText(message)
        loadingDialog?.setCancelable(false)
        loadingDialog?.setAppBarListeners(
            {
                // Relies on loadingDialog still pointing at this dialog when the callback runs.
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
            {
                this@ClueDetailsFragment.destroyImmersionBar(loadingDialog!!)
                // Clearing the field means the next showLoadingDialog builds a fresh dialog.
                loadingDialog = null
            }
        )
        loadingDialog?.show()
    }


    /**
     * 展示通用信息确认弹窗，支持标题、正文、错误态与确认回调。
     */
    internal fun showInfoDialog(
        title: String,
        message: String,
        buttonText: String,
        isDanger: Boolean,
        callback: () -> Unit
    ) {
        // Unlike the other dialogs here, this one keeps its default cancelable setting.
        val dialog = MessageDialog(requireContext())
        dialog.title = title
        dialog.message = message
        dialog.error = isDanger
        dialog.setConfirmButton(buttonText, callback)
        dialog.setAppBarListeners(
            {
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
            { this@ClueDetailsFragment.destroyImmersionBar(dialog) }
        )
        dialog.show()
    }

    private fun openFollowUpRecords() {
        val direction = ClueDetailsFragmentDirections.actionClueDetailsToAddClueRecord(args.id)
        findNavController().navigate(direction)
    }

    private fun openClueEdit() {
        // needRefresh is set to false on the edit destination's arguments.
        val direction = ClueDetailsFragmentDirections.actionClueDetailsToClientMarkClue( args.id,null, null).apply { setNeedRefresh(false) }
        findNavController().navigate(direction)
    }

    /**
     * 初始化跟进记录列表，点击项可删除跟进记录
     */
    private fun initRecordList() {
        mRecordAdapter = ClueRecordAdapter(followUpRecords)
        // The index is saved before the dialog opens, because onDeleteResult reads it and not the
        // callback's copy.
        mRecordAdapter.setItemClickListener { index ->
            selectedRecordIndex = index
            showInfoDialog(
                "删除跟进",
                "删除该条跟进记录",
                "删除",
                true,
                FollowUpLoader(this, index)
            )
        }
        requireView().findViewById<RecyclerView>(R.id.rv_follow_up_records).adapter = mRecordAdapter
    }

    private fun initChannelList() {
        requireView().findViewById<RecyclerView>(R.id.rv_channel_sources).adapter = channelAdapter
    }

    /**
     * 将客户详情结果绑定到 UI（头像、昵称、电话、渠道/跟进列表、A/B/C 等级、意向状态等）
     */
    private fun bindClientDetails(result: ClientResult) {
        val view = requireView()
        // Undoes the INVISIBLE set in onViewCreated during the first load.
        view.findViewById<NestedScrollView>(R.id.nsv_content).visibility = View.VISIBLE
        val imgUrl = result.headImg
        // 头像/昵称回退
        var nickName = result.customerName
        // A null, empty or whitespace-only name becomes the placeholder. This also makes the
        // nickName[0] used for the avatar letter always present.
        if (nickName.isNullOrBlank()) {
            nickName = "匿名线索"
        }

        view.findViewById<TextView>(R.id.tv_title_name).text = nickName
        // A round letter avatar built from the first character of the name. It is used directly
        // when there is no image URL, and as Glide's placeholder and error image otherwise.
        val iconDrawable = TextDrawable.builder().beginConfig()
            .textColor(resolveThemeAttr(requireContext(), R.attr.colorTheme))
            .fontSize(resources.getDimensionPixelSize(R.dimen.sp_32))
            .endConfig().buildRound(nickName[0].toString(), 0)
        if (imgUrl.isNullOrBlank()) {
            view.findViewById<NiceImageView>(R.id.niv_avatar).setImageDrawable(iconDrawable)
        } else {
            view.findViewById<NiceImageView>(R.id.niv_avatar).let {
                Glide.with(it)
                    .load(imgUrl)
                    .placeholder(iconDrawable)
                    .error(iconDrawable)
                    .into(it)
            }
        }
        view.findViewById<TextView>(R.id.tv_name).text = nickName


        when {
            // A null or negative sex hides the icon, 1 shows male, and any other value, such as 0
            // or 2, shows female.
            result.sex == null || result.sex!! < 0 -> {
                view.findViewById<AppCompatImageView>(R.id.iv_gender).visibility = View.GONE
            }
            result.sex == 1 -> {
                view.findViewById<AppCompatImageView>(R.id.iv_gender).visibility = View.VISIBLE
                view.findViewById<AppCompatImageView>(R.id.iv_gender).setImageResource(R.drawable.ic_gender_male)
            }
            else -> {
                view.findViewById<AppCompatImageView>(R.id.iv_gender).visibility = View.VISIBLE
                view.findViewById<AppCompatImageView>(R.id.iv_gender).setImageResource(R.drawable.ic_gender_female)
            }
        }
        // These defaults are reset before the when, so a rebind does not keep the previous intent
        // state.
        view.findViewById<AppCompatImageView>(R.id.iv_intent).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.tv_intent_unknown).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.ll_intent_interested).visibility = View.GONE
        // 1 shows the interested icon and section, 2 and 3 get their own icons, and any other
        // value, null included, shows the unknown text.
        when (result.signStatus) {
            1 -> {
                view.findViewById<AppCompatImageView>(R.id.iv_intent).setImageResource(R.drawable.ic_intent_interested)
                view.findViewById<LinearLayout>(R.id.ll_intent_interested).visibility = View.VISIBLE
            }
            3 -> {
                view.findViewById<AppCompatImageView>(R.id.iv_intent).setImageResource(R.drawable.ic_intent_unconfirmed)
            }
            2 -> {
                view.findViewById<AppCompatImageView>(R.id.iv_intent).setImageResource(R.drawable.ic_intent_not_interested)
            }
            else -> {
                view.findViewById<AppCompatImageView>(R.id.iv_intent).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_intent_unknown).visibility = View.VISIBLE
            }
        }
        // source takes precedence and customerType is the fallback. If both are null, or the
        // chosen value is -1, the screen leaves before anything below is bound, so the lists are
        // not refilled.
        var clientType = result.source
        if (clientType == null) {
            clientType = result.customerType
        }
        if (clientType == null || clientType == -1) {
            showErrorToast("非法来源客户类型，无法进行操作", requireContext())
            requireActivity().onBackPressed()
            return
        } else {
            // 客户信息（年龄、加微、接通、等级、电话）
            view.findViewById<LinearLayout>(R.id.ll_axb_tips).visibility = View.GONE
            if (result.age == null) {
                view.findViewById<TextView>(R.id.tv_age).visibility = View.GONE
            } else {
                view.findViewById<TextView>(R.id.tv_age).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_age).text = "${result.age}岁"
            }

            if (result.addWeChatFlag == null) {
                view.findViewById<TextView>(R.id.tv_wechat).visibility = View.GONE
            } else {
                view.findViewById<TextView>(R.id.tv_wechat).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_wechat).text =
                    if (result.addWeChatFlag == 1) "已加微信" else "未加微信"
            }

            if (result.isConnect == null) {
                view.findViewById<TextView>(R.id.tv_connect).visibility = View.GONE
            } else {
                view.findViewById<TextView>(R.id.tv_connect).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_connect).text =
                    if (result.isConnect == 1) "已接通" else "未接通"
            }

            // Case-insensitive: "a" becomes "A". A null level or any other letter hides the icon.
            when (result.customerLevel?.uppercase(Locale.getDefault())) {
                "A" -> {
                    view.findViewById<AppCompatImageView>(R.id.iv_level).visibility = View.VISIBLE
                    view.findViewById<AppCompatImageView>(R.id.iv_level)
                        .setImageResource(R.drawable.ic_lev_a)
                }
                "B" -> {
                    view.findViewById<AppCompatImageView>(R.id.iv_level).visibility = View.VISIBLE
                    view.findViewById<AppCompatImageView>(R.id.iv_level)
                        .setImageResource(R.drawable.ic_lev_b)
                }
                "C" -> {
                    view.findViewById<AppCompatImageView>(R.id.iv_level).visibility = View.VISIBLE
                    view.findViewById<AppCompatImageView>(R.id.iv_level)
                        .setImageResource(R.drawable.ic_lev_c)
                }
                else -> {
                    view.findViewById<AppCompatImageView>(R.id.iv_level).visibility = View.GONE
                }
            }

            // The phone text, its color, the button states and the phone2 link are reset on every
            // bind, so a previous virtual-dial bind does not leave them changed.
            view.findViewById<TextView>(R.id.tv_phone).text = result.phone
            view.findViewById<TextView>(R.id.tv_phone)
                .setTextColor(resolveThemeAttr(requireContext(), R.attr.colorTextEmphasize))
            view.findViewById<TextView>(R.id.tv_call).text = "呼叫"
            view.findViewById<TextView>(R.id.tv_call).isSelected =false
            view.findViewById<AppCompatImageView>(R.id.iv_call).isSelected =false
            view.findViewById<TextView>(R.id.tv_sms).isSelected =false
            view.findViewById<AppCompatImageView>(R.id.iv_sms).isSelected =false
            view.findViewById<TextView>(R.id.tv_copy).isSelected =false
            view.findViewById<AppCompatImageView>(R.id.iv_copy).isSelected =false
            view.findViewById<TextView>(R.id.tv_copy_phone2).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_copy_phone2).setOnClickListener(null)
            // Type 5 turns on virtual-dial mode and takes its flags and remaining count from the
            // server. This overwrites any local decrements.
            if (clientType == 5) {
                isAxbMode = true
                canAxbGetPhoneB = result.canAxbGetPhoneB
                restAxbCallCount = result.restAxbCallCount
                view.findViewById<LinearLayout>(R.id.ll_axb_tips).backgroundTintList =
                    ResourcesCompat.getColorStateList(
                        resources,
                        R.color.selector_selectable_axb_tips_bg,
                        context?.theme
                    )
                view.findViewById<LinearLayout>(R.id.ll_axb_tips).visibility = View.VISIBLE
                // The branches are checked in order. canShowPhone2 shows phone2 with a copy link.
                // Otherwise, with no obtainable real number, the tips row goes INVISIBLE, which
                // keeps its space, and the phone shows a placeholder. In every other case the tips
                // say the real number was obtained.
                when {
                    result.canShowPhone2 == true -> {
                        view.findViewById<TextView>(R.id.tv_phone)
                            .text = result.phone2
                         view.findViewById<TextView>(R.id.tv_copy_phone2).visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.tv_copy_phone2).setOnClickListener{
                            onCopySecondPhoneClick(result)
                        }
                        view.findViewById<LinearLayout>(R.id.ll_axb_tips).isSelected = true
                        view.findViewById<AppCompatImageView>(R.id.iv_axb_tips).visibility= View.VISIBLE
                        view.findViewById<TextView>(R.id.tv_axb_tips).text = "该号码为真实号码"
                        view.findViewById<TextView>(R.id.tv_axb_tips).setTextColor(
                            ResourcesCompat.getColor(resources, R.color.colorCorrect, context?.theme)
                        )
                    }
                    !result.canAxbGetPhoneB -> {
                        view.findViewById<LinearLayout>(R.id.ll_axb_tips).visibility= View.INVISIBLE
                        view.findViewById<LinearLayout>(R.id.ll_axb_tips).isSelected = false
                        view.findViewById<AppCompatImageView>(R.id.iv_axb_tips).visibility = View.GONE
                        view.findViewById<TextView>(R.id.tv_phone).text = "暂未获取真实号码"
                        view.findViewById<TextView>(R.id.tv_phone).setTextColor(resolveThemeAttr(requireContext(), R.attr.colorTextDescription))
                        view.findViewById<TextView>(R.id.tv_axb_tips).setTextColor(
                            ResourcesCompat.getColor(resources, R.color.colorError, context?.theme)
                        )
                    }
                    else -> {
                        view.findViewById<LinearLayout>(R.id.ll_axb_tips).isSelected = true
                        view.findViewById<AppCompatImageView>(R.id.iv_axb_tips).visibility= View.VISIBLE
                        view.findViewById<TextView>(R.id.tv_axb_tips).text = "已获取真实号码"
                        view.findViewById<TextView>(R.id.tv_axb_tips).setTextColor(
                            ResourcesCompat.getColor(resources, R.color.colorCorrect, context?.theme)
                        )
                    }
                }

                // Selected state gives SMS and copy their disabled look. The click handlers
                // enforce the same condition on their own.
                if (!result.canAxbGetPhoneB) {
                    view.findViewById<TextView>(R.id.tv_sms).isSelected =true
                    view.findViewById<AppCompatImageView>(R.id.iv_sms).isSelected = true
                    view.findViewById<TextView>(R.id.tv_copy).isSelected =true
                    view.findViewById<AppCompatImageView>(R.id.iv_copy).isSelected = true
                    // For example, a count of 2 shows the remaining two calls, while 0 or less
                    // shows zero and marks the call button selected.
                    if (result.restAxbCallCount > 0) {
                        view.findViewById<TextView>(R.id.tv_call).text =
                            "虚拟拨号(剩${result.restAxbCallCount}次)"
                    } else {
                        view.findViewById<TextView>(R.id.tv_call).text = "虚拟拨号(剩0次)"
                        view.findViewById<TextView>(R.id.tv_call).isSelected =true
                        view.findViewById<AppCompatImageView>(R.id.iv_call).isSelected = true
                    }
                }
            }

            val extendInfos = result.extendInfos
            // A null or empty list hides the section but leaves channelSources as it was.
            if (extendInfos == null || extendInfos.isEmpty()) {
                view.findViewById<LinearLayout>(R.id.ll_channel_sources).visibility = View.GONE
            } else {
                view.findViewById<LinearLayout>(R.id.ll_channel_sources).visibility = View.VISIBLE
                channelSources.clear()
                channelSources.addAll(extendInfos)
                channelAdapter.notifyDataSetChanged()
            }
            val followUpInfos = result.followUpInfos
            // An empty follow-up list shows the empty-state view and leaves followUpRecords
            // untouched.
            if (followUpInfos == null || followUpInfos.isEmpty()) {
                view.findViewById<RecyclerView>(R.id.rv_follow_up_records).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.ll_follow_up_empty).visibility = View.VISIBLE
            } else {
                view.findViewById<RecyclerView>(R.id.rv_follow_up_records).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.ll_follow_up_empty).visibility = View.GONE
                followUpRecords.clear()
                followUpRecords.addAll(followUpInfos)
                mRecordAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * 为滚动与各按钮绑定监听
     */
    private fun bindListeners() {
        val view = requireView()
        // The listener is replaced with onScrollNoop in onDestroyView.
        view.findViewById<NestedScrollView>(R.id.nsv_content).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener(::onContentScroll))

        view.findViewById<AppCompatImageView>(R.id.iv_call).setOnClickListener { onCallClick() }
        view.findViewById<AppCompatImageView>(R.id.iv_sms).setOnClickListener { onSmsClick() }
        view.findViewById<AppCompatImageView>(R.id.iv_copy).setOnClickListener { onCopyPhoneClick() }
        view.findViewById<LinearLayout>(R.id.ll_follow_up).setOnClickListener { onAddRecordClick() }
        view.findViewById<LinearLayout>(R.id.ll_edit).setOnClickListener { onEditClick() }
    }

    companion object {
        private const val TAG_GET_CLIENT_PHONE_SMS = "getClientPhone_sms"
        private const val TAG_GET_CLIENT_PHONE_CALL = "getClientPhone_call"
        private const val TAG_GET_CLIENT_PHONE_COPY = "getClientPhone_copy"
    }
}
