/*
 * Shows clue tasks in a pull-to-refresh list, loading 15 per request and using the last row's id
 * as the cursor for the next page. Requests go to the activity-scoped ClientViewModel. Its page,
 * phone and error LiveData come back to onPageResult, onPhoneResult and onErrorResult, which read
 * the isAppend and callPosition fields set when the request was issued. Filter and order settings
 * arrive from the activity-scoped ClientSearchSettingViewModel. They are stored, turned into
 * request parameters by fetchPage and timeScope, and each one starts a fresh load. Navigation to
 * the detail, mark, filter and order screens goes through a weak reference to the parent
 * ClueListFragment.
 */
package app.client.clue

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.RecyclerView
import app.attributes.Resource
import app.attributes.showErrorToast
import app.client.viewmodel.ClientViewModel
import app.clientsearch.ui.ClueDetailsAdapter
import app.net.error.AppException
import app.ui.dialog.ErrorDialog
import app.ui.dialog.LoadingDialog
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.CluePageInfo
import com.fenlenex.hxxfapp.model.bean.ClueTaskResult
import com.fenlenex.hxxfapp.ui.client.ClueListFragment
import com.fenlenex.hxxfapp.ui.client.vm.ClientSearchSettingViewModel
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.ktx.destroyImmersionBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * 线索列表页(线索工作台的第一页): 分页加载线索任务,按筛选/排序设置刷新,
 * 支持外呼(虚拟拨号或本机外呼)、标记线索、查看客户与线索详情
 */
class ClueListPageFragment : Fragment(), OnRefreshListener, OnLoadMoreListener {

    /**
     * PAGE_SIZE is also the end-of-data test: an appended page with fewer records than this turns
     * load-more off.
     */
    companion object {
        private const val PAGE_SIZE = 15
        /**
         * Sent with the phone request and checked in onPhoneResult; phoneTags lives on an
         * activity-shared view model, so results carrying any other tag are ignored here.
         */
        private const val TAG_GET_PHONE_CALL = "getClueListPhone_call"
    }

    /**
     * Internal so ShowLoadingDialogAction can read it; set by showLoadingDialog and reset to null
     * by the second listener given to setAppBarListeners.
     */
    internal var loadingDialog: LoadingDialog? = null

    /**
     * Every navigation call goes through ?.get(), so taps do nothing while this is unset or the
     * parent has been collected.
     */
    var clueListFragmentRef: WeakReference<ClueListFragment>? = null

    /**
     * Uses the activity's ViewModelStore and default factory, so the instance is shared with other
     * fragments of the same activity and outlives this fragment's view.
     */
    private val viewModel: ClientViewModel by createViewModelLazy(
        ClientViewModel::class,
        ActivityViewModelStoreProvider(this),
        ActivityViewModelFactoryProvider(this)
    )

    /**
     * Same activity scoping, so settings changed on other screens of the activity reach the
     * observers registered in observeViewModel.
     */
    private val settingViewModel: ClientSearchSettingViewModel by createViewModelLazy(
        ClientSearchSettingViewModel::class,
        ActivityViewModelStoreProvider2(this),
        ActivityViewModelFactoryProvider2(this)
    )

    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: ClueDetailsAdapter? = null
    /**
     * Passed to the adapter by reference and kept on the fragment, so a recreated view shows the
     * rows already loaded without a new request.
     */
    private val items = ArrayList<ClueTaskResult>()

    /**
     * Replaced whenever the setting view model emits; read by fetchPage to build the request and
     * by updateFilterViews for the labels.
     */
    private var filterType = ClientSearchSettingViewModel.FilterType()
    private var orderType = ClientSearchSettingViewModel.OrderType()

    // true 为上拉加载更多,false 为下拉刷新
    private var isAppend = false
    /**
     * Lets the initial load in observeViewModel run once per fragment instance rather than once
     * per view.
     */
    private var firstLoad = true
    /**
     * Row whose call button was tapped last; -1 until then, which getOrNull in onPhoneResult
     * treats as no row.
     */
    private var callPosition = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.frag_clue_list_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshLayout = view.findViewById(R.id.srl_page)
        recyclerView = view.findViewById(R.id.rv_content)

        // The handlers receive adapter positions and index into items, so items must match what
        // the adapter currently shows.
        adapter = ClueDetailsAdapter(items).apply {
            setOnItemClickListener { position ->
                clueListFragmentRef?.get()?.navigateToClueDetails(items[position].id.toString())
            }
            setOnViewClientClickListener { position ->
                clueListFragmentRef?.get()?.navigateToClientDetails(items[position].id.toString())
            }
            setOnMarkClueClickListener { position ->
                clueListFragmentRef?.get()?.navigateToClue(items[position].id.toString())
            }
            // The number is fetched before dialing; it comes back through phoneTags to
            // onPhoneResult, which uses callPosition to find the row again.
            setOnCallClickListener { position ->
                callPosition = position
                showLoadingDialog("加载中")
                viewModel.fetchClientPhoneWithTag(items[position].id.toString(), TAG_GET_PHONE_CALL)
            }
        }
        recyclerView?.adapter = adapter

        refreshLayout?.setOnRefreshListener(this)
        refreshLayout?.setOnLoadMoreListener(this)

        view.findViewById<TextView>(R.id.tv_filter).setOnClickListener {
            clueListFragmentRef?.get()?.navigateToClueFilter(true)
        }
        view.findViewById<TextView>(R.id.tv_order).setOnClickListener {
            clueListFragmentRef?.get()?.navigateToClueOrder(true)
        }
        // The retry button on the error view reloads the first page with the loading dialog.
        view.findViewById<Button>(R.id.btn_refresh).setOnClickListener { refresh(true) }
        // Reflects the retained settings and rows at once, before any result arrives.
        updateFilterViews()
        updateEmptyState(items.isEmpty())

        observeViewModel()
    }

    /**
     * Runs after onViewCreated has registered the observers, so the settings dispatched here reach
     * them.
     */
    override fun onResume() {
        super.onResume()
        // 从筛选/排序页返回时,分发待处理的设置
        settingViewModel.dispatchPendingFilter()
        settingViewModel.dispatchPendingOrder()
    }

    /**
     * Drops the view-bound references and listeners; items and the settings stay on the fragment
     * for the next view.
     */
    override fun onDestroyView() {
        recyclerView?.adapter = null
        recyclerView = null
        adapter = null
        refreshLayout?.setOnRefreshListener(null)
        refreshLayout?.setOnLoadMoreListener(null)
        refreshLayout = null
        super.onDestroyView()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh()
    }

    /**
     * A null cursor is sent when there are no rows, which asks for the first page.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        isAppend = true
        fetchPage(items.lastOrNull()?.id?.toString())
    }

    private fun observeViewModel() {
        viewModel.clueTaskPages.observe(viewLifecycleOwner) { onPageResult(it) }
        viewModel.phoneTags.observe(viewLifecycleOwner) { onPhoneResult(it) }
        viewModel.errors.observe(viewLifecycleOwner) { onErrorResult(it) }
        // A null payload is ignored. Otherwise the new filter replaces the old one, the labels
        // update and the list reloads from the first page with the loading dialog.
        settingViewModel.filterEventsView.observe(viewLifecycleOwner) { resource ->
            filterType = resource.data() ?: return@observe
            updateFilterViews()
            refresh(true)
        }
        settingViewModel.orderEventsView.observe(viewLifecycleOwner) { resource ->
            orderType = resource.data() ?: return@observe
            updateFilterViews()
            refresh(true)
        }

        // The initial load uses the init style of the loading dialog, which
        // ShowLoadingDialogAction styles from a coroutine instead of inline.
        if (firstLoad) {
            firstLoad = false
            refresh(true, true)
        }
    }

    /**
     * Always starts from the first page; isAppend = false tells onPageResult to replace the list
     * rather than extend it.
     */
    private fun refresh(showLoading: Boolean = false, isInitStyle: Boolean = false) {
        if (showLoading) {
            showLoadingDialog("加载中", isInitStyle)
        }
        isAppend = false
        fetchPage(null)
    }

    /**
     * 按当前筛选与排序请求一页线索: lastId 为空时从头加载
     */
    private fun fetchPage(lastId: String?) {
        // Two independent ranges, one from the getTime options and one from the clueTime options;
        // either half is null when no option applies.
        val (startTime, endTime) = timeScope(filterType.getTimeString, filterType.getTimeScopeStart, filterType.getTimeScopeEnd)
        val (startFollowTime, endFollowTime) = timeScope(filterType.clueTimeString, filterType.clueTimeScopeStart, filterType.clueTimeScopeEnd)
        // Display labels become codes: WeChat yes→1 and no→2; connected yes→1 and no→0; intent
        // 有意向→1, 无意向→2, 未能确认→3 and 待标记→0. Any other label, null included, sends null. Level sends
        // only its first character. The order code is 1 or 2 for GET_TIME descending or ascending,
        // and 3 or 4 for the other dependency.
        viewModel.fetchClueListPage(
            addWeChatFlag = when (filterType.wxAdd) {
                "是" -> "1"
                "否" -> "2"
                else -> null
            },
            customerLevel = filterType.lev?.take(1),
            endTime = endTime,
            isConnect = when (filterType.callConfirmed) {
                "是" -> "1"
                "否" -> "0"
                else -> null
            },
            lastId = lastId,
            orderBy = when {
                orderType.dependency == ClientSearchSettingViewModel.OrderType.DEPENDENCY_GET_TIME -> if (orderType.isDesc) "1" else "2"
                else -> if (orderType.isDesc) "3" else "4"
            },
            signStatus = when (filterType.intent) {
                "有意向" -> "1"
                "无意向" -> "2"
                "未能确认" -> "3"
                "待标记" -> "0"
                else -> null
            },
            size = PAGE_SIZE.toString(),
            startTime = startTime,
            startFollowTime = startFollowTime,
            endFollowTime = endFollowTime
        )
    }

    /**
     * 时间筛选项转为起止时间戳(毫秒): 自定义取所选日期,其余按当前时间推算
     */
    private fun timeScope(option: String?, customStart: Long, customEnd: Long): Pair<String?, String?> {
        // Today at 00:00:00.000 in the default time zone, with weeks starting on Monday so that
        // setting DAY_OF_WEEK lands on this week's Monday.
        val start = GregorianCalendar().apply {
            firstDayOfWeek = Calendar.MONDAY
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // End starts as tomorrow at 00:00, and the return subtracts 1 ms, so an untouched end
        // means the last millisecond of today.
        val end = (start.clone() as GregorianCalendar).apply { add(Calendar.DATE, 1) }
        // Options that leave end alone run up to the end of today: on a Wednesday, 本周 spans Monday
        // 00:00 to Wednesday 23:59:59.999, and 本月 spans the 1st to the same moment. A custom range
        // uses the picked values directly, but any value below -28800000 is sent as null. Unknown
        // or null options send no range.
        when (option) {
            "今天" -> {}
            "昨天" -> {
                start.add(Calendar.DATE, -1)
                end.add(Calendar.DATE, -1)
            }
            "本周" -> start.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            "上周" -> {
                // Start moves to last week's Monday, and end is that start plus 7 days, so the
                // range covers the full Monday-to-Sunday week before this one.
                start.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                start.add(Calendar.DATE, -7)
                end.timeInMillis = start.timeInMillis
                end.add(Calendar.DATE, 7)
            }
            "本月" -> start.set(Calendar.DAY_OF_MONTH, 1)
            "上月" -> {
                // End takes the 1st of this month at 00:00 before start moves back a month, so the
                // range covers the whole previous month. Moving start first would put end a month
                // early.
                start.set(Calendar.DAY_OF_MONTH, 1)
                end.timeInMillis = start.timeInMillis
                start.add(Calendar.MONTH, -1)
            }
            "自定义" -> return (if (customStart < -28800000L) null else customStart.toString()) to
                    (if (customEnd < -28800000L) null else customEnd.toString())
            else -> return null to null
        }
        // Both halves are epoch milliseconds written as strings.
        return start.timeInMillis.toString() to (end.timeInMillis - 1).toString()
    }

    private fun onPageResult(resource: Resource<CluePageInfo<ClueTaskResult>>) {
        // A null payload returns before the dialog is dismissed.
        val page = resource.data() ?: return
        loadingDialog?.dismiss()
        val records = page.records ?: emptyList()
        // isAppend holds the mode of the most recent request, as set in onLoadMore or refresh.
        if (isAppend) {
            items.addAll(records)
            adapter?.notifyDataSetChanged()
            // With PAGE_SIZE 15, a page of 15 records keeps load-more enabled and a page of 9
            // switches it off.
            if (records.size < PAGE_SIZE) {
                refreshLayout?.finishLoadMoreWithNoMoreData()
            } else {
                refreshLayout?.finishLoadMore()
            }
        } else {
            items.clear()
            items.addAll(records)
            adapter?.notifyDataSetChanged()
            recyclerView?.scrollToPosition(0)
            // Re-enables load-more that an earlier short page switched off.
            refreshLayout?.resetNoMoreData()
            refreshLayout?.finishRefresh()
        }
        updateEmptyState(items.isEmpty())
    }

    private fun onPhoneResult(resource: Resource<Pair<String, String>>) {
        // The payload is (tag, phone).
        val (tag, phone) = resource.data() ?: return
        if (tag != TAG_GET_PHONE_CALL) return
        loadingDialog?.dismiss()
        // getOrNull skips the count update when callPosition is -1 or past the end of the list.
        items.getOrNull(callPosition)?.let { item ->
            // 虚拟拨号消耗一次次数
            if (item.customerType == ClueTaskResult.CUSTOMER_TYPE_AXB && !item.canAxbGetPhoneB) {
                // Clamped at zero: a count of 1 becomes 0, and 0 stays 0.
                item.restAxbCallCount = (item.restAxbCallCount - 1).coerceAtLeast(0)
                adapter?.notifyItemChanged(callPosition)
            }
        }
        try {
            // ACTION_DIAL opens the dialer with the number filled in rather than placing the call;
            // if no app handles it, the exception is caught and a toast is shown.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            e.printStackTrace()
            showErrorToast("找不到拨号盘，无法启用拨号功能", requireContext())
        }
    }

    private fun onErrorResult(resource: Resource<Pair<String, Exception>>) {
        // The payload is (action name, exception). Session and company errors open a blocking
        // dialog and return. Other AppExceptions toast their message. Other exceptions toast only
        // for actions other than the page load, whose failure is shown in the empty state instead.
        val (action, error) = resource.data() ?: return
        loadingDialog?.dismiss()
        when (error) {
            is AppException.UnauthorizedException, is AppException.ServerRestartException -> {
                showConfirmDialog("登录状态已失效", "您的登录状态已失效，请重新登录！", ExitWithCode401(this))
                return
            }
            is AppException.CompanyQuitException -> {
                showConfirmDialog("温馨提示", "你已退出该企业 请切换到个人版", ExitWithCode511(this))
                return
            }
            is AppException -> showErrorToast(error.message ?: "服务器异常", requireContext())
            else -> if (action != "getClueListPage") showErrorToast("网络异常", requireContext())
        }
        // Stops whichever animation the failed request started, chosen by isAppend. The error view
        // appears only when the list is empty, because updateEmptyState hides it otherwise.
        if (action == "getClueListPage") {
            if (isAppend) {
                refreshLayout?.finishLoadMore()
            } else {
                refreshLayout?.finishRefresh()
            }
            updateEmptyState(items.isEmpty(), true, error.message)
        }
    }

    private fun updateFilterViews() {
        val view = view ?: return
        // The filter label is highlighted whenever the filter differs from its initial setting.
        view.findViewById<TextView>(R.id.tv_filter).isSelected = !filterType.isInitSetting()
        view.findViewById<TextView>(R.id.tv_order).text = when {
            orderType.dependency == ClientSearchSettingViewModel.OrderType.DEPENDENCY_GET_TIME ->
                if (orderType.isDesc) "领取时间从近到远" else "领取时间从远到近"
            else -> if (orderType.isDesc) "跟进时间从近到远" else "跟进时间从远到近"
        }
    }

    /**
     * With rows present the empty view is only made INVISIBLE. In the empty case the image, text
     * and retry button are filled in: retry is shown only for errors, and a null message falls
     * back to the default text.
     */
    private fun updateEmptyState(isEmpty: Boolean, isError: Boolean = false, message: String? = "加载失败") {
        val view = view ?: return
        view.findViewById<LinearLayout>(R.id.ll_empty).visibility = if (isEmpty) View.VISIBLE else View.INVISIBLE
        if (!isEmpty) return
        if (isError) {
            view.findViewById<ImageView>(R.id.iv_empty).setImageResource(R.mipmap.img_list_load_error)
            view.findViewById<TextView>(R.id.tv_empty).text = message ?: "加载失败"
            view.findViewById<Button>(R.id.btn_refresh).visibility = View.VISIBLE
        } else {
            view.findViewById<ImageView>(R.id.iv_empty).setImageResource(R.mipmap.img_list_no_data)
            view.findViewById<TextView>(R.id.tv_empty).text = "暂无线索"
            view.findViewById<Button>(R.id.btn_refresh).visibility = View.GONE
        }
    }

    /**
     * The dialog is not cancelable, so it can only be left through confirm, which dismisses it and
     * then runs action; the two lambdas style the system bars for the dialog and release that
     * styling.
     */
    private fun showConfirmDialog(title: String, message: String, action: () -> Unit) {
        val dialog = ErrorDialog(requireContext())
        dialog.title = title
        dialog.message = message
        dialog.setCancelable(false)
        dialog.setConfirmCallback(DismissThenAction(dialog, action))
        dialog.setAppBarListeners({
            activity?.let {
                ImmersionBar.with(it, dialog).apply {
                    barColor(R.color.colorPrimaryDark)
                    statusBarDarkFont(true)
                    fitsSystemWindows(true)
                }.init()
            }
        }, {
            destroyImmersionBar(dialog)
        })
        dialog.show()
    }

    /**
     * Returns early while a dialog is showing, so overlapping requests share one dialog. The
     * second listener clears the field, so the next call builds a fresh dialog.
     */
    private fun showLoadingDialog(title: String, isInitStyle: Boolean = false) {
        if (loadingDialog?.isShowing == true) return
        loadingDialog = LoadingDialog(requireContext(), isInitStyle).apply {
            setLoadingTitleText(title)
            setCancelable(false)
            setAppBarListeners(ShowLoadingDialogAction(isInitStyle, this@ClueListPageFragment)) {
                destroyImmersionBar(this)
                loadingDialog = null
            }
        }
        loadingDialog?.show()
    }

    /**
     * Dismisses the dialog before running the action, so an action that finishes the activity runs
     * with the dialog already closed.
     */
    internal class DismissThenAction(
        private val dialog: ErrorDialog,
        private val action: (() -> Unit)?
    ) : () -> Unit {
        override fun invoke() {
            dialog.dismiss()
            action?.invoke()
        }
    }

    /**
     * Hands errorCode 401 to the activity's caller as a canceled result and closes the activity;
     * ExitWithCode511 does the same with 511.
     */
    internal class ExitWithCode401(private val fragment: ClueListPageFragment) : () -> Unit {
        override fun invoke() {
            fragment.requireActivity().setResult(
                Activity.RESULT_CANCELED,
                Intent().putExtra("errorCode", "401")
            )
            fragment.requireActivity().finish()
        }
    }

    internal class ExitWithCode511(private val fragment: ClueListPageFragment) : () -> Unit {
        override fun invoke() {
            fragment.requireActivity().setResult(
                Activity.RESULT_CANCELED,
                Intent().putExtra("errorCode", "511")
            )
            fragment.requireActivity().finish()
        }
    }

    /**
     * Styles the system bars for the loading dialog. The init style defers the work to a
     * main-thread coroutine and reads loadingDialog again when that coroutine runs.
     */
    internal class ShowLoadingDialogAction(
        private val isInitStyle: Boolean,
        private val fragment: ClueListPageFragment
    ) : () -> Unit {
        override fun invoke() {
            if (isInitStyle) {
                GlobalScope.launch(Dispatchers.Main) {
                    val dialog = fragment.loadingDialog ?: return@launch // 已在样式生效前关闭
                    fragment.activity?.let {
                        ImmersionBar.with(it, dialog).apply {
                            statusBarColor(R.color.colorPrimaryDark)
                            navigationBarColor(R.color.colorSnack)
                            statusBarDarkFont(true)
                            fitsSystemWindows(true)
                        }.init()
                    }
                }
            } else {
                val dialog = fragment.loadingDialog!!
                fragment.activity?.let {
                    ImmersionBar.with(it, dialog).apply {
                        statusBarColor(R.color.colorPrimaryDark)
                        navigationBarColor(R.color.colorSnack)
                        statusBarDarkFont(true)
                        fitsSystemWindows(true)
                    }.init()
                }
            }

        }
    }

    /**
     * Suppliers for createViewModelLazy that run when the view model is first read, so
     * requireActivity is called only at that point.
     */
    internal class ActivityViewModelStoreProvider(
        private val fragment: Fragment
    ) : () -> ViewModelStore {
        override fun invoke(): ViewModelStore {
            return fragment.requireActivity().viewModelStore
        }
    }

    internal class ActivityViewModelFactoryProvider(
        private val fragment: Fragment
    ) : () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory {
            return fragment.requireActivity().defaultViewModelProviderFactory
        }
    }

    /**
     * The second pair, used for the setting view model, resolves to the same activity store and
     * factory as the first.
     */
    internal class ActivityViewModelStoreProvider2(
        private val fragment: Fragment
    ) : () -> ViewModelStore {
        override fun invoke(): ViewModelStore {
            return fragment.requireActivity().viewModelStore
        }
    }

    internal class ActivityViewModelFactoryProvider2(
        private val fragment: Fragment
    ) : () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory {
            return fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
