/*
 * Shows one chat conversation in a reversed message list: the first page comes from ChatViewModel,
 * newer messages arrive by a 10-second poll and by local push broadcasts, and older history loads
 * through the refresh layout's load-more footer. Every LiveData result goes through an observer
 * into showChatContents. That method converts the data off the main thread, then appends newer
 * items to chatItems or prepends older ones, and notifies the adapter. onViewCreated must build
 * the views and adapter before observeViewModels requests the first page. Polling starts only
 * after a first page is shown, and the auth-related error branches cancel it. Dialogs share one
 * pattern: the immersion bar is set up while each dialog is shown and torn down when it is hidden.
 */
package com.fenlenex.hxxfapp.ui.chat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.attributes.Resource
import app.attributes.logDebug
import app.attributes.showErrorToast
import app.ui.dialog.ErrorDialog
import app.ui.dialog.LoadingDialog
import app.ui.dialog.MessageDialog
import app.net.error.AppException.CompanyQuitException
import app.net.error.AppException.ServerRestartException
import app.net.error.AppException.UnauthorizedException
import app.push.click.ToolbarFragment
import app.chat.args.ChatFragmentArgs
import chat.message.adapter.ImMessageAdapter
import app.chat.vm.ChatViewModel
import app.util.DeviceIdUtil
import app.util.ServerUtil
import cn.jpush.android.api.JPushInterface
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.ktx.destroyImmersionBar
import com.google.gson.JsonParser
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.ChatContentResult
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.tencent.smtt.sdk.WebView
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fills in the ToolbarFragment hooks (hasMenu, getMenuResId, onMenuClick, getToolbar) so the base
 * class can build the toolbar and its report menu.
 */
class ChatFragment : ToolbarFragment() {

    internal var lastTimestamp = 0L
    internal var refreshLayout: SmartRefreshLayout? = null
    internal var recyclerView: RecyclerView? = null
    internal var adapter: ImMessageAdapter? = null
    internal var loadingDialog: LoadingDialog? = null
    /**
     * Navigation arguments supply conversationId and cusMemberId, which every load request sends,
     * and cusMemberName, which is shown in the title.
     */
    internal val contentModel: ChatFragmentArgs by navArgs()
    /**
     * Backing list shared with the adapter, ordered oldest at index 0 to newest at the last index.
     * Each change here must be paired with the matching adapter notify call, and it is only
     * touched from main-thread coroutines.
     */
    internal val chatItems = ArrayList<ImMessageAdapter.ImMessage>()
    internal val chatViewModel: ChatViewModel by viewModels()

    /**
     * Created lazily on first schedule. A java.util.Timer that has been cancelled rejects any
     * later schedule call, so the error branches that cancel it also end polling for this fragment
     * instance.
     */
    private val pollTimer by lazy { Timer() }

    /**
     * Assigned in onViewCreated. If that never ran, reading it in onDestroy throws, and that try
     * block catches the exception.
     */
    private lateinit var mNotifyReceiver: NotifyReceiver

    /**
     * The task first runs after 1000 ms and then every 10000 ms on the Timer's own thread. Each
     * run moves to the main thread before reading chatItems, so the list is never read off the
     * main thread.
     */
    internal fun startPolling() {
        pollTimer.schedule(object : TimerTask() {
            override fun run() {
                GlobalScope.launch(Dispatchers.Main) {
                    val lastItem =
                        chatItems.lastOrNull { !it.isSelf }
                    chatViewModel.getLastContents(
                        lastItem?.id,
                        contentModel.conversationId,
                        contentModel.cusMemberId,
                        100
                    )
                }
            }
        }, 1000, 10000)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.frag_chat, container, false)

    override fun onDestroy() {
        try {
            // Unregistering sits in a try because the lateinit receiver may be unassigned, and a
            // failure must not stop the timer cancel and super call below.
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mNotifyReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Stops the polling thread, so a late tick cannot post work after the fragment is gone.
        pollTimer.cancel()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.tb_toolbar))
        requireView().findViewById<Toolbar>(R.id.tb_toolbar).setNavigationOnClickListener(::onBackClick)
        // setupInput ends by calling setupViews. refreshLayout, recyclerView and adapter therefore
        // exist before any observer registered on the next line can deliver data.
        setupInput(view)
        observeViewModels()
        try {
            // The receiver holds only a weak reference to this fragment. Registration on the local
            // broadcast manager limits delivery to broadcasts sent inside this app process.
            mNotifyReceiver = NotifyReceiver(this)
            val filter = IntentFilter().apply {
                addAction("com.fenlenex.hxxfapp.ACTION_NOTIFY_PUSH")
            }
            LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(mNotifyReceiver, filter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed. The
     * loading dialog opens before the first-page request, and onInitialLoad or onFirstPageError
     * dismisses it.
     */
    private fun observeViewModels() {
        chatViewModel.firstPageData.observe(viewLifecycleOwner, ::onInitialLoad)
        chatViewModel.lastContentsData.observe(viewLifecycleOwner, ::onPagedLoad)
        chatViewModel.previousPageData.observe(viewLifecycleOwner, ::onHistoryLoaded)
        chatViewModel.previousPageErrorFlagData.observe(viewLifecycleOwner, ::onPreviousPageError)
        chatViewModel.firstPageErrorData.observe(viewLifecycleOwner, ::onFirstPageError)
        chatViewModel.sendData.observe(viewLifecycleOwner, ::onMessageSent)
        chatViewModel.sendErrorData.observe(viewLifecycleOwner, ::onSendError)
        showLoading("加载中...")
        chatViewModel.getFirstPage(contentModel.conversationId, contentModel.cusMemberId)
    }

    /**
     * The report menu appears only when the stored "key_user_id" equals this fixed value. A
     * missing preference defaults to "", so the menu stays hidden.
     */
    override fun hasMenu(): Boolean =
        App.preferences.getString(
            "key_user_id",
            ""
        ) == "13900000000"

    override fun getMenuResId(): Int = R.menu.menu_report

    /**
     * After the user confirms, this builds a diagnostic map. Each preference lookup falls back to
     * a "not Found!" placeholder when it returns null. The map is serialized to JSON with Gson and
     * posted through ServerUtil with code "405", and ReportResultHandler receives the completion.
     */
    override fun onMenuClick() {
        showConfirmDialog(
            "举报当前用户",
            "是否聊天内容出现违规？",
            "举报违规",
            true
        ) {
            showLoading("加载中")
            val extraInfo = with(App) {
                mapOf(
                    "x5crashInfo" to WebView.getCrashExtraMessage(context),
                    "userAgent" to (userAgent ?: "User Agent not Found!"),
                    "userPhone" to (preferences.getString(
                        "key_user_id",
                        "User Phone not Found!"
                    ) ?: "User Phone not Found!"),
                    "userId" to (preferences.getString(
                        "key_user_id_web",
                        "User Id not Found!"
                    ) ?: "User Id not Found!"),
                    "ipv4" to DeviceIdUtil.getIpAddress(true),
                    "ipOther" to DeviceIdUtil.getIpAddress(false),
                    "jPushId" to JPushInterface.getRegistrationID(context)
                )
            }
            val needPostExtra = Gson().toJson(extraInfo)
            ServerUtil.postRequestError(
                "405", needPostExtra, "-1", onFinished = ReportResultHandler(this@ChatFragment)
            )
        }
    }

    /**
     * view!! throws if this is called before onCreateView or after the view is destroyed.
     */
    override fun getToolbar(): Toolbar = view!!.findViewById(R.id.tb_toolbar)

    internal fun handleUrlClick(url: String) {
        logDebug("handleUrlClick url = $url")
        try {
            val openUrl = if (url.startsWith("http://", true) ||
                url.startsWith("https://", true)
            ) {
                url
            } else {
                "https://$url"
            }
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.data = Uri.parse(openUrl)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            showErrorToast("链接打开失败", requireContext())
        }
    }

    internal fun handlePhoneClick(phone: String) {
        logDebug("handlePhoneClick phone = $phone")
        try {
            // ACTION_DIAL only opens the dialer with the number filled in. If no dialer app
            // exists, the catch shows the failure toast.
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:$phone")
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            showErrorToast("找不到拨号盘，拨号失败", requireContext())
        }
    }

    /**
     * Refreshes when either id matches this conversation. With Kotlin equality, a null argument
     * also matches a null navigation value. The fetch uses the same anchor as polling, with 10 as
     * the last argument.
     */
    internal fun handlePushed(cusMemberId: String?, msgRelationId: String?) {
        logDebug("handleIMPushed(cusMemberId: $cusMemberId, msgRelationId: $msgRelationId)")
        if (cusMemberId == contentModel.cusMemberId ||
            msgRelationId == contentModel.conversationId
        ) {
            val lastItem = chatItems.lastOrNull { !it.isSelf }
            chatViewModel.getLastContents(
                lastItem?.id,
                contentModel.conversationId,
                contentModel.cusMemberId,
                10
            )
        }
    }

    private fun setupInput(view: View) {
        // Uses the anonymous-user label when the name is null, empty or only whitespace.
        requireView().findViewById<TextView>(R.id.tv_name).text =
            if (contentModel.cusMemberName.isNullOrBlank()) {
                "匿名用户"
            } else {
                contentModel.cusMemberName
            }

        val filter = InputFilter { src, _, _, _, _, _ ->
            src.toString()
        }
        requireView().findViewById<EditText>(R.id.et_content).apply {
            // LengthFilter caps the input at 250 characters and runs before the second filter.
            filters = arrayOf(InputFilter.LengthFilter(250), filter)
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    logDebug("beforeTextChanged(s: $s, start: $start, count: $count, after: $after)")
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    logDebug("onTextChanged(s: $s, start: $start, count: $count)")
                }

                // Hides the send button for empty or whitespace-only text, so blank messages
                // cannot be submitted from the button.
                override fun afterTextChanged(s: Editable?) {
                    logDebug("afterTextChanged(s: $s)")
                    if (s.isNullOrBlank()) {
                        requireView().findViewById<Button>(R.id.btn_send).visibility = View.GONE
                    } else {
                        requireView().findViewById<Button>(R.id.btn_send).visibility = View.VISIBLE
                    }
                }
            })
        }
        requireView().findViewById<Button>(R.id.btn_send).setOnClickListener(::onSubmitClick)
        setupViews(view)
    }

    private fun setupViews(view: View) {
        // The recycler view is flipped with scaleY -1, and so is the refresh layout itself on the
        // line that sets getLayout()'s scaleY. The list is flipped twice and draws upright, while
        // the load-more footer, normally at the bottom, is drawn at the top above the oldest
        // messages. The footer arrow is flipped to match.
        refreshLayout = view.findViewById(R.id.srl_chat)
        recyclerView = view.findViewById(R.id.rv_content)
        val classicsFooter = requireView().findViewById<ClassicsFooter>(R.id.cf_footer)
        val arrow: View? = classicsFooter.findViewById(com.scwang.smart.refresh.footer.classics.R.id.srl_classics_arrow)
        arrow?.scaleY = -1f
        // Clears leftovers from an earlier view of the same fragment instance, so the new adapter
        // does not start with duplicate items.
        chatItems.clear()
        adapter = ImMessageAdapter(chatItems)
        recyclerView?.addItemDecoration(
            PaddingDecoration(
                resources.getDimensionPixelSize(
                    R.dimen.dp_10
                )
            )
        )
        recyclerView?.adapter = adapter
        recyclerView?.scaleY = -1f
        recyclerView?.addOnScrollListener(RecyclerScrollListener())
        recyclerView?.addOnLayoutChangeListener(::onLayoutChanged)
        // Pull-to-refresh is off. Only load-more is on, and auto load-more fires on its own when
        // the list is scrolled to the footer.
        refreshLayout?.setEnableRefresh(false)
        refreshLayout?.setEnableLoadMore(true)
        refreshLayout?.setEnableAutoLoadMore(true)
        refreshLayout?.setEnableOverScrollBounce(false)
        refreshLayout?.setEnableScrollContentWhenLoaded(true)
        refreshLayout?.getLayout()?.scaleY = -1f
        refreshLayout?.setScrollBoundaryDecider(ViewClickFilter())
        refreshLayout?.setOnLoadMoreListener(::onLoadMore)
    }

    /**
     * isNew true appends newer messages at the end; false prepends older ones at index 0.
     * Conversion into ImMessage items runs on Dispatchers.Default into newItems, and all list and
     * adapter changes happen back on the main thread.
     */
    internal fun showChatContents(
        isNew: Boolean,
        list: List<ChatContentResult>,
        isFirstPage: Boolean = false
    ) {
        GlobalScope.launch(Dispatchers.Main) {
            val newItems = ArrayList<ImMessageAdapter.ImMessage>()
            val colorLink = ResourcesCompat.getColor(
                resources, R.color.colorLink, context?.theme
            )
            if (isNew) {
                // The converter gets the newest existing message's currTime, or 0 for an empty
                // list.
                val lastTime = if (chatItems.isEmpty()) {
                    0L
                } else {
                    chatItems[chatItems.lastIndex].currTime
                }
                withContext(Dispatchers.Default) { appendChatContents(list, this@ChatFragment, newItems, lastTime, colorLink) }
                // Own messages are marked read only when at least one message from the other side
                // arrives in this batch.
                if (newItems.any { !it.isSelf }) {
                    // 收到对方消息，将自己未读已有消息置为已读，并更新列表显示
                    chatItems.forEachIndexed { index, item ->
                        if (item.isSelf && !item.read) {
                            item.read = true
                            adapter?.notifyItemChanged(index)
                        }
                    }
                }
                if (chatItems.isEmpty()) {
                    chatItems.addAll(newItems)
                    adapter?.notifyItemRangeInserted(0, newItems.size)
                } else {
                    // lastIndex is captured before addAll so the insert range starts right after
                    // the old items. For example, with 20 items (lastIndex 19) and 3 new ones,
                    // positions 20..22 are inserted. The list scrolls to 22 only if the first
                    // visible position was 19.
                    val lastIndex = chatItems.lastIndex
                    chatItems.addAll(newItems)
                    adapter?.notifyItemRangeInserted(lastIndex + 1, newItems.size)
                    // Without a layout manager the coroutine ends here, after the items are
                    // already inserted, so only the auto-scroll is skipped.
                    val layoutManager = recyclerView?.layoutManager ?: return@launch
                    if (lastIndex == (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()) {
                        recyclerView?.smoothScrollToPosition(chatItems.lastIndex)
                    }
                }
            } else {
                withContext(Dispatchers.Default) { appendChatContentsFallback(list, this@ChatFragment, newItems, colorLink) }
                // An empty older page means the start of the history, so the footer switches to
                // its no-more-data state.
                if (newItems.isEmpty()) {
                    refreshLayout?.finishLoadMoreWithNoMoreData()
                } else {
                    chatItems.addAll(0, newItems)
                    adapter?.notifyItemRangeInserted(0, newItems.size)
                    // A page of fewer than 10 items is treated as the last one. For example, 7
                    // items ends loading, while 10 items leaves load-more enabled for another
                    // page.
                    if (newItems.size < 10) {
                        refreshLayout?.finishLoadMoreWithNoMoreData()
                    } else {
                        refreshLayout?.finishLoadMore()
                    }
                    // For the first page the adapter is fully rebound. After a 150 ms suspend,
                    // which frees the main thread, the list jumps to the last position.
                    if (isFirstPage) {
                        adapter?.notifyDataSetChanged()
                        delay(150)
                        val childCount = adapter?.itemCount ?: 0
                        logDebug("childCount = $childCount")
                        if (childCount > 0) {
                            recyclerView?.scrollToPosition(childCount - 1)
                        }
                    }
                }
            }
        }
    }

    private fun onSubmitClick(view: View) {
        // The send work runs in a main-thread coroutine built by SendMessageAction, which gets
        // this fragment.
        GlobalScope.launch(Dispatchers.Main, block = SendMessageAction(this@ChatFragment))
    }

    private fun onBackClick(view: View) {
        // Finishes the whole host activity rather than only popping this fragment.
        requireActivity().finish()
    }

    private fun onLayoutChanged(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        logDebug("oldBottom = $oldBottom, bottom = $bottom")
        // A shrinking bottom edge, such as 1800 to 1100 when the keyboard opens, posts a jump to
        // the newest item. Posting lets the jump run after the current layout pass.
        if (bottom < oldBottom) {
            recyclerView?.post {
                scrollToBottom()
            }
        }
    }

    private fun onLoadMore(refresh: RefreshLayout) {
        logDebug("setOnLoadMoreListener ")
        // With no messages there is no anchor id, so loading ends at once. Otherwise the oldest
        // item's id at index 0 is used as the anchor for the previous page.
        if (chatItems.isEmpty()) {
            refresh.finishLoadMoreWithNoMoreData()
        } else {
            chatViewModel.getPreviousIMContents(
                chatItems[0].id,
                contentModel.conversationId,
                contentModel.cusMemberId
            )
        }
    }

    private fun scrollToBottom() {
        // itemCount - 1 is the last position. An empty adapter gives -1 and returns without
        // scrolling.
        val childCount = (recyclerView?.adapter?.itemCount ?: 0) - 1
        if (childCount < 0) {
            return
        }
        recyclerView?.scrollToPosition(childCount)
    }

    private fun onHistoryLoaded(res: Resource<List<ChatContentResult>>) {
        // A null payload is ignored, and the footer is left as it is.
        res.data?.let {
            if (it.isEmpty()) {
                refreshLayout?.finishLoadMoreWithNoMoreData()
            } else {
                showChatContents(false, it)
            }
        }
    }

    private fun onPreviousPageError(res: Resource<Triple<Exception?, String?, Boolean>>) {
        res.data?.let {
            // The exception is in the Triple's first slot. Login and session errors, and
            // company-quit errors, stop polling and show a dialog that can't be cancelled, whose
            // confirm runs the given finisher.
            when (it.first) {
                is UnauthorizedException, is ServerRestartException -> {
                    pollTimer.cancel()
                    showAlertDialog(
                        "登录状态已失效",
                        "您的登录状态已失效，请重新登录！",
                        LoginExpiredFinisher(this@ChatFragment)
                    )
                }
                is CompanyQuitException -> {
                    pollTimer.cancel()
                    showAlertDialog(
                        "温馨提示",
                        "你已退出该企业 请切换到个人版",
                        AccountBannedFinisher(this@ChatFragment)
                    )
                }
                else -> {
                    // Other errors mark load-more as failed only when the Triple's third flag is
                    // false. When it is true, the footer is left untouched.
                    if (!it.third) {
                        refreshLayout?.finishLoadMore(false)
                    }
                }
            }
        }
    }

    private fun onFirstPageError(res: Resource<Pair<Exception, String>>) {
        res.data?.let {
            // The loading dialog is dismissed first so it never stays over the error dialog.
            loadingDialog?.dismiss()
            when (it.first) {
                is UnauthorizedException, is ServerRestartException -> {
                    pollTimer.cancel()
                    showAlertDialog(
                        "登录状态已失效",
                        "您的登录状态已失效，请重新登录！",
                        SessionExpiredFinisher(this@ChatFragment)
                    )
                }
                is CompanyQuitException -> {
                    pollTimer.cancel()
                    showAlertDialog(
                        "温馨提示",
                        "你已退出该企业 请切换到个人版",
                        UserBlockedFinisher(this@ChatFragment)
                    )
                }
                else -> showNetworkErrorDialog()
            }
        }
    }

    private fun onMessageSent(res: Resource<Pair<String, ChatContentResult>>) {
        res.data?.let {
            // The Pair payload is handed to ReceiveStatusUpdater, which runs in a main-thread
            // coroutine.
            GlobalScope.launch(Dispatchers.Main, block = ReceiveStatusUpdater(this@ChatFragment, it))
        }
    }

    private fun onSendError(res: Resource<Triple<String, Exception?, String?>>) {
        res.data?.let {
            // Here the exception is the Triple's second slot, unlike the previous-page error,
            // where it is first.
            when (it.second) {
                is UnauthorizedException, is ServerRestartException -> {
                    pollTimer.cancel()
                    showAlertDialog(
                        "登录状态已失效",
                        "您的登录状态已失效，请重新登录！",
                        TokenExpiredFinisher(this@ChatFragment)
                    )
                }
                is CompanyQuitException -> {
                    pollTimer.cancel()
                    showAlertDialog(
                        "温馨提示",
                        "你已退出该企业 请切换到个人版",
                        AccountLockedFinisher(this@ChatFragment)
                    )
                }
                else -> GlobalScope.launch(Dispatchers.Main, block = SendFailureMarker(this@ChatFragment, it))
            }
        }
    }

    private fun onInitialLoad(res: Resource<List<ChatContentResult>>) {
        res.data?.let {
            loadingDialog?.dismiss()
            // Content is shown and polling started here only if the "key_im_control_warning_shown"
            // flag is already set. Otherwise the warning dialog is shown first, and
            // WarningShownCallback keeps the loaded list for when it is confirmed.
            if (App.preferences.getBoolean(
                    "key_im_control_warning_shown",
                    false
                )
            ) {
                if (it.isEmpty()) {
                    refreshLayout?.finishLoadMoreWithNoMoreData()
                } else {
                    showChatContents(false, it, isFirstPage = true)
                }
                startPolling()
            } else {
                showAlertDialog(
                    "温馨提示",
                    "为了提供更好的聊天体验，后台会对聊天双方内容进行有效的管控，请遵纪守法，文明用语，谢谢配合！",
                    WarningShownCallback(
                        it, this@ChatFragment
                    )
                )
            }
        }
    }

    private fun onPagedLoad(res: Resource<List<ChatContentResult>>) {
        res.data?.let {
            if (it.isEmpty()) {
                // An empty poll or push result causes no UI change at all.
                return
            }
            showChatContents(true, it)
        }
    }

    private fun showAlertDialog(title: String, message: String, onConfirm: () -> Unit) {
        // The dialog can't be cancelled, so it closes only through confirm. DismissAndRunAction is
        // given both the dialog and onConfirm.
        val dialog = ErrorDialog(requireContext())
        dialog.let {
            dialog.title = title
            dialog.message = message
            dialog.setCancelable(false)
            dialog.setConfirmCallback(DismissAndRunAction(dialog, onConfirm))
            // The immersion bar is bound to the dialog when its app bar shows, inside
            // activity?.let so a detached fragment skips it. It is destroyed on hide.
            dialog.setAppBarListeners(onAppBarShow = {
                activity?.let {
                    ImmersionBar.with(it, dialog).apply {
                        barColor(R.color.colorPrimaryDark)
                        statusBarDarkFont(true)
                        fitsSystemWindows(true)
                    }.init()
                }
            }, onAppBarHide = {
                destroyImmersionBar(dialog)
            })
            dialog.show()
        }
    }

    private fun showNetworkErrorDialog() {
        val dialog = MessageDialog(requireContext())
        dialog.let {
            dialog.title = "网络异常"
            dialog.message = "暂时无法跟客户进行沟通"
            // Retry shows the loading dialog again, so the next result or error dismisses it as on
            // the first attempt.
            dialog.setConfirmButton("重试", onConfirm = {
                chatViewModel.getFirstPage(
                    contentModel.conversationId,
                    contentModel.cusMemberId
                )
                showLoading("加载中...")
            })
            dialog.setCancelButton("取消", onCancel = {
                requireActivity().finish()
            })
            dialog.setAppBarListeners(
                onAppBarShow = {
                    activity?.let {
                        ImmersionBar.with(it, dialog).apply {
                            statusBarColor(R.color.colorPrimaryDark)
                            navigationBarColor(R.color.colorSnack)
                            statusBarDarkFont(true)
                            fitsSystemWindows(true)
                        }.init()
                    }
                },
                onAppBarHide = {
                    destroyImmersionBar(dialog)
                }
            )
            dialog.show()
        }
    }

    internal fun showLoading(title: String) {
        // Returns early so a second request never stacks another dialog over one already showing.
        if (loadingDialog?.isShowing == true) {
            return
        }
        loadingDialog = LoadingDialog(requireContext())
        loadingDialog?.let {
            it.setLoadingTitleText(title)
            it.setCancelable(false)
            it.setAppBarListeners(
                onAppBarShow = {
                    val dialog = loadingDialog!!
                    activity?.let { activity ->
                        ImmersionBar.with(activity, dialog).apply {
                            statusBarColor(R.color.colorPrimaryDark)
                            navigationBarColor(R.color.colorSnack)
                            statusBarDarkFont(true)
                            fitsSystemWindows(true)
                        }.init()
                    }
                },
                onAppBarHide = {
                    destroyImmersionBar(loadingDialog!!)
                    loadingDialog = null
                }
            )
            it.show()
        }
    }

    private fun showConfirmDialog(
        title: String,
        message: String,
        confirmText: String,
        isError: Boolean,
        onConfirm: () -> Unit
    ) {
        val dialog = MessageDialog(requireContext())
        dialog.let {
            dialog.title = title
            dialog.message = message
            // The error flag comes from the caller. onMenuClick passes true for the report prompt.
            dialog.error = isError
            dialog.setConfirmButton(confirmText, onConfirm = onConfirm)
            dialog.setAppBarListeners(onAppBarShow = {
                activity?.let { activity ->
                    ImmersionBar.with(activity, it).apply {
                        statusBarColor(R.color.colorPrimaryDark)
                        navigationBarColor(R.color.colorSnack)
                        statusBarDarkFont(true)
                        fitsSystemWindows(true)
                    }.init()
                }
            }, onAppBarHide = {
                destroyImmersionBar(it)
            })
            dialog.show()
        }
    }

    /**
     * Holds the fragment weakly, so a registered receiver does not keep a destroyed fragment in
     * memory. Once it is collected, get() returns null and pushes are ignored.
     */
    class NotifyReceiver(fragment: ChatFragment): BroadcastReceiver() {

        private val fragmentRef = WeakReference(fragment)

        override fun onReceive(context: Context?, intent: Intent?) {
            intent ?: return
            if (intent.action == "com.fenlenex.hxxfapp.ACTION_NOTIFY_PUSH") {
                // A missing content type defaults to "STRING", and missing extras default to "",
                // which the blank check below rejects.
                val extraContentType = intent.getStringExtra("push_content_type") ?: "STRING"
                val extra = intent.getStringExtra("push_extras") ?: ""
                logDebug("NotifyReceiver extra: $extra")
                if (extra.isBlank()) {
                    return
                }
                when (extraContentType) {
                    "STRING" -> {

                    }
                    else -> {
                        try {
                            // Only JSON payloads whose "code" is a primitive equal to the
                            // inform-update code are handled. If "code" or a data key is absent,
                            // the lookup returns null and the member call throws, and the catch at
                            // the end logs it.
                            val content = JsonParser().parse(extra).asJsonObject
                            if (content["code"].isJsonPrimitive) {
                                //immessage 状态
                                when (content["code"].asString) {
                                    "jt_im_app_im_inform_update" -> {
                                        val info = content.getAsJsonObject("data")
                                        // A JSON null in any of the three fields becomes a Kotlin
                                        // null.
                                        val cusMemberId = if (info["cusMemberId"].isJsonNull) {
                                            null
                                        } else {
                                            info["cusMemberId"].asString
                                        }
                                        val msgRelationId = if (info["msgRelationId"].isJsonNull) {
                                            null
                                        } else {
                                            info["msgRelationId"].asString
                                        }
                                        val tenantId = if (info["tenantId"].isJsonNull) {
                                            null
                                        } else {
                                            info["tenantId"].asString
                                        }
                                        // Nothing happens when no tenant id is stored. Otherwise
                                        // the push must carry the same tenant id.
                                        App.preferences
                                            .getString("key_user_tenant_id", null)
                                            ?.let {
                                                if (tenantId == it) {
                                                    fragmentRef.get()?.run {
                                                        handlePushed(
                                                            if (cusMemberId?.isBlank() == true) {
                                                                null
                                                            } else {
                                                                cusMemberId
                                                            },
                                                            if (msgRelationId?.isBlank() == true) {
                                                                null
                                                            } else {
                                                                msgRelationId
                                                            }
                                                        )
                                                    }
                                                }
                                            }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }

    }

    /**
     * Gives each item the same top and bottom inset, so two neighbouring items are 2 × padding
     * apart. With dp_10 converted to pixels, that is twice that pixel size.
     */
    class PaddingDecoration(private val padding: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
        ) {
            outRect.top = padding
            outRect.bottom = padding
        }
    }
}
