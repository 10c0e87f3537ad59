/*
 * Shows a three-tab, paged list of clue packs and lets the user claim a pack with a tap. Refresh
 * and load-more requests go through ClientViewModel with the current tab's status and a page size
 * of 15. The answers come back through three observed LiveData streams: pages, claim results and
 * errors. The mutable refreshParams decides what is requested. When the answer arrives, it also
 * decides whether the page replaces or extends items, the list the adapter renders directly. Each
 * page result rewrites the three tab labels from the server totals, while claim results and one
 * claim error adjust those counts locally.
 */
package com.fenlenex.hxxfapp.ui.client

import com.gyf.immersionbar.ktx.destroyImmersionBar
import com.gyf.immersionbar.ImmersionBar
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.attributes.Resource
import app.attributes.logInfo
import app.attributes.showErrorToast
import app.attributes.showSuccessToast
import app.ui.dialog.ErrorDialog
import app.ui.dialog.LoadingDialog
import app.net.error.AppException
import app.push.click.ConnectionSensitiveFragment
import app.core.common.ui.client.adapter.CluePackAdapter
import app.client.viewmodel.ClientViewModel
import com.google.android.material.tabs.TabLayout
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.CluePackPageInfo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

/**
 * Acts as its own refresh and load-more listener. The callbacks are registered in initViews and
 * removed again in onDestroyView.
 */
class CluePackListFragment : ConnectionSensitiveFragment(), OnRefreshListener, OnLoadMoreListener {

    private val viewModel: ClientViewModel by createViewModelLazy(
        ClientViewModel::class,
        ActivityViewModelStoreProvider(this),
        ActivityViewModelFactoryProvider(this)
    )

    /**
     * View-bound references are set in initViews and nulled in onDestroyView, so the fragment
     * holds nothing from a destroyed layout.
     */
    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: CluePackAdapter? = null

    // 各Tab标签数量统计
    private var claimableCount = 0L
    private var claimedCount = 0L
    private var expiredCount = 0L

    // 刷新参数
    data class RefreshParams(
        var type: Int = 0, //0可领取 1已领取 2已失效
        var isAppend: Boolean = false,
        var lastId: String? = null
    ) {
        companion object
    }
    // 加载对话框
    internal var loadingDialog: LoadingDialog? = null
    /**
     * Tab selection, refresh and loadMore all change this object in place. handlePageResult and
     * handleError read isAppend later, so the mode of the latest request decides how any response
     * is handled.
     */
    private var refreshParams = RefreshParams()

    /**
     * The adapter is given this same list, so every change here must be followed by a notify call.
     * It is a fragment field, so it outlives the view.
     */
    private val items = ArrayList<CluePackAdapter.Item>()
    /**
     * Guards the initial fetch. observeViewModel runs on every view creation, but only the first
     * one requests data; later views get the last page that LiveData delivers to a new observer.
     */
    private var firstLoad: Boolean = true
    // 上一次请求参数
    private var lastParams: RefreshParams? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.frag_clue_pack_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity() as AppCompatActivity
        // The toolbar becomes the activity's action bar, and its navigation icon acts as back.
        activity.setSupportActionBar(requireView().findViewById(R.id.toolbar))
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener { onBackClick(it) }
        setupViews(view)
        observeViewModel()
    }

    override fun onDestroyView() {
        // The view still exists here because super.onDestroyView runs last. Tab, adapter,
        // decoration and refresh listeners are detached before the references are dropped.
        requireView().findViewById<TabLayout>(R.id.tabLayout).clearOnTabSelectedListeners()
        recyclerView?.apply {
            adapter = null
            // The decoration is removed only when there is exactly one; with none or several,
            // nothing is removed.
            if (itemDecorationCount == 1)
                removeItemDecorationAt(0)
        }
        recyclerView = null
        adapter?.onItemClickListener = null
        adapter = null
        refreshLayout?.apply {
            setOnRefreshListener(null)
            setOnLoadMoreListener(null)
        }
        refreshLayout = null
        super.onDestroyView()
    }

    private fun setupViews(view: View) {
        // Adapter and listeners are created here, before observeViewModel can trigger the first
        // fetch.
        initViews(view)
        // 重试按钮
        requireView().findViewById<Button>(R.id.retryButton).setOnClickListener {
            onRefreshClick(it)
        }
        // 更新空列表状态
        updateEmptyView(items.isEmpty())
    }

    private fun initViews(view: View) {
        refreshLayout = view.findViewById<SmartRefreshLayout>(R.id.srl_page)
        recyclerView = view.findViewById<RecyclerView>(R.id.rv_content)

        adapter = CluePackAdapter(items)
        // The position indexes the same list the adapter shows. The claim result arrives later
        // through consumes or errors, and both paths close this loading dialog.
        adapter!!.onItemClickListener = { position ->
            showLoadingDialog("加载中")
            viewModel.consumeCluePack(items[position].id)
        }
        recyclerView?.adapter = adapter

        refreshLayout?.setOnRefreshListener(this)
        refreshLayout?.setOnLoadMoreListener(this)

        requireView().findViewById<TabLayout>(R.id.tabLayout).apply {
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    logInfo("onTabSelected position = ${tab.position}, txt = ${tab.text}, id = ${tab.id}", "CluePackListFrag")
                    // Positions 0, 1 and 2 match RefreshParams.type. Choosing the tab already
                    // active, or any position above 2, returns before a request is made.
                    when (tab.position) {
                        0 -> {
                            if (refreshParams.type == 0) return
                            refreshParams.type = 0
                        }
                        1 -> {
                            if (refreshParams.type == 1) return
                            refreshParams.type = 1
                        }
                        2 -> {
                            if (refreshParams.type == 2) return
                            refreshParams.type = 2
                        }
                        else -> return
                    }
                    // Switching tabs reloads the first page with the loading dialog, and the list
                    // is replaced in handlePageResult.
                    refresh(true)
                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                }
            })
        }
    }

    private fun observeViewModel() {
        // Observers are bound to viewLifecycleOwner, so they stop with the view and are added
        // again on the next onViewCreated.
        viewModel.cluePackPages.observe(viewLifecycleOwner) { resource ->
            handlePageResult(resource)
        }
        viewModel.consumes.observe(viewLifecycleOwner) { resource ->
            handleConsumeResult(resource)
        }
        viewModel.errors.observe(viewLifecycleOwner) { err ->
            handleError(err)
        }

        if (firstLoad) {
            firstLoad = false
            // Only this first load passes isInitStyle as true, which reaches the loading dialog
            // and its status bar action.
            refresh(true, true)
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Pull-to-refresh shows no loading dialog. handlePageResult or handleError ends the
        // layout's refresh state.
        refresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Load more also runs without a dialog; its state is ended by finishLoadMore or
        // finishLoadMoreWithNoMoreData.
        loadMore()
    }

    private fun onRefreshClick(view: View) {
        logInfo("btn_refresh onClick", "CluePackListFrag")
        refresh(true)
    }

    private fun onBackClick(view: View) {
        requireActivity().onBackPressed()
    }

    private fun loadMore(showLoading: Boolean = false) {
        if (showLoading) {
            showLoadingDialog("加载中")
        }
        refreshParams.isAppend = true
        lastParams = refreshParams.copy()
        // 获取最后一个item的ID用于加载更多
        refreshParams.lastId = if (items.isNotEmpty()) {
            // The cursor is the id of the last item held, so the next page continues after it.
            // With an empty list, null is sent, just as a refresh does.
            items.last().id
        } else null

        // Maps the tab type to the request status: 0 to "1", 1 to "2" and 2 to "3". Any other type
        // sends null.
        val status = when (refreshParams.type) {
            0 -> "1"
            1 -> "2"
            2 -> "3"
            else -> null
        }
        // Page size is fixed at "15", passed as a string. The response comes back through
        // cluePackPages or errors.
        viewModel.fetchCluePackPage(refreshParams.lastId, status, "15")
    }

    private fun refresh(showLoading: Boolean = false, isInitStyle: Boolean = false) {
        if (showLoading) {
            showLoadingDialog("加载中", isInitStyle)
        }
        // A false isAppend makes handlePageResult replace the list, and a null lastId requests the
        // first page.
        refreshParams.isAppend = false
        lastParams = refreshParams.copy()
        // 重置最后一个ID
        refreshParams.lastId = null

        val status = when (refreshParams.type) {
            0 -> "1"
            1 -> "2"
            2 -> "3"
            else -> null
        }
        viewModel.fetchCluePackPage(refreshParams.lastId, status, "15")
    }

    private fun handlePageResult(resource: Resource<CluePackPageInfo>) {
        // Only resources carrying data are handled. Without data nothing happens, so the dialog
        // and the refresh state stay as they are.
        resource.data()?.let { pageInfo ->
            loadingDialog?.dismiss()

            // Reads the current isAppend, so a response is treated as an append whenever the
            // latest request was loadMore.
            if (refreshParams.isAppend) {
                // 加载更多
                if (pageInfo.records?.isNotEmpty() == true) {
                    val newItems = pageInfo.records.map {
                        CluePackAdapter.Item(
                            id = it.customerTelephoneJobId.toString(),
                            title = it.title ?: "",
                            count = it.quantity,
                            expireTime = it.endTime,
                            status = it.status,
                            createTime = it.createTime
                        )
                    }
                    // New rows go after the existing ones. An empty or null records list adds
                    // nothing but still ends the load-more below.
                    items.addAll(newItems)
                }
                adapter?.notifyDataSetChanged()
                // 判断是否加载完全部数据
                val hasMore = when (refreshParams.type) {
                    // Compares loaded rows with the server total for the active tab. Example: a
                    // total of 32 loaded as pages of 15, 15 and 2 gives a size of 32; 32 < 32 is
                    // false, so load more is switched off.
                    0 -> items.size < pageInfo.klqTotal
                    1 -> items.size < pageInfo.ylqTotal
                    2 -> items.size < pageInfo.ygsTotal
                    else -> true
                }
                if (!hasMore) {
                    refreshLayout?.finishLoadMoreWithNoMoreData()
                } else {
                    refreshLayout?.finishLoadMore()
                }
            } else {
                // 刷新数据
                items.clear()
                // On refresh the list is cleared first, so an empty page leaves it empty and the
                // empty view is shown at the end.
                if (pageInfo.records?.isNotEmpty() == true) {
                    val newItems = pageInfo.records.map {
                        CluePackAdapter.Item(
                            id = it.customerTelephoneJobId.toString(),
                            title = it.title ?: "",
                            count = it.quantity,
                            expireTime = it.endTime,
                            status = it.status,
                            createTime = it.createTime
                        )
                    }
                    items.addAll(newItems)
                }
                adapter?.notifyDataSetChanged()
                // Re-enables load more, which an earlier append may have switched off.
                refreshLayout?.resetNoMoreData()
                refreshLayout?.finishRefresh()
            }

            // 更新各Tab的标签数量
            claimableCount = pageInfo.klqTotal
            // Server totals overwrite the local counts, replacing any adjustments made after
            // claims.
            claimedCount = pageInfo.ylqTotal
            expiredCount = pageInfo.ygsTotal

            requireView().findViewById<TabLayout>(R.id.tabLayout).apply {
                for (i in 0 until tabCount) {
                    val tab = getTabAt(i) ?: continue
                    when (tab.position) {
                        0 -> {
                            // All three tabs use the same label rule. A count from 1 to 99 shows
                            // the number, 100 or more shows 99+, and 0 or a negative count shows
                            // the bare label; for example, 150 gives 99+.
                            tab.text = when (claimableCount) {
                                in 1..99L -> "可领取($claimableCount)"
                                in 100..Long.MAX_VALUE -> "可领取(99+)"
                                else -> "可领取"
                            }
                        }
                        1 -> {
                            tab.text = when (claimedCount) {
                                in 1..99L -> "已领取($claimedCount)"
                                in 100..Long.MAX_VALUE -> "已领取(99+)"
                                else -> "已领取"
                            }
                        }
                        2 -> {
                            tab.text = when (expiredCount) {
                                in 1..99L -> "已失效($expiredCount)"
                                in 100..Long.MAX_VALUE -> "已失效(99+)"
                                else -> "已失效"
                            }
                        }
                    }
                }
            }

            // Runs for both modes, after the list has changed, so the empty state matches the
            // final item count.
            updateEmptyView(items.isEmpty())
        }
    }

    /**
     * The pair holds the claimed pack's id and the number of clues claimed; the number goes into
     * the success toast.
     */
    private fun handleConsumeResult(resource: Resource<Pair<String, Int>>) {
        resource.data()?.let { response ->
            loadingDialog?.dismiss()

            val message = "已成功领取${response.second}条线索"
            showSuccessToast(message, requireContext())
            
            // 更新列表中对应项的状态
            items.forEachIndexed { index, item ->
                if (item.id == response.first) {
                    // The row stays in the current tab's list with its status changed to 2. It is
                    // not removed here.
                    item.status = 2 // 设置为已领取状态
                    adapter?.notifyItemChanged(index)
                    adapter?.notifyDataSetChanged()
                }
            }

            // 更新各Tab的标签数量
            claimableCount = claimableCount - 1L
            // The counts shift by one whether or not an id matched. The labels are rebuilt with
            // the same 1 to 99 / 99+ rule as handlePageResult.
            claimedCount = claimedCount + 1L

            requireView().findViewById<TabLayout>(R.id.tabLayout).apply {
                for (i in 0 until tabCount) {
                    val tab = getTabAt(i) ?: continue
                    when (tab.position) {
                        0 -> tab.text = when (claimableCount) {
                            in 1..99L -> "可领取($claimableCount)"
                            in 100..Long.MAX_VALUE -> "可领取(99+)"
                            else -> "可领取"
                        }
                        1 -> tab.text = when (claimedCount) {
                            in 1..99L -> "已领取($claimedCount)"
                            in 100..Long.MAX_VALUE -> "已领取(99+)"
                            else -> "已领取"
                        }
                        2 -> tab.text = when (expiredCount) {
                            in 1..99L -> "已失效($expiredCount)"
                            in 100..Long.MAX_VALUE -> "已失效(99+)"
                            else -> "已失效"
                        }
                    }
                }
            }
        }
    }

    /**
     * Data is cast to a pair of a request tag and an exception. A resource without data is
     * ignored.
     */
    private fun handleError(resource: Resource<*>) {
        @Suppress("UNCHECKED_CAST")
        (resource.data() as Pair<String, Exception>?)?.also {
            loadingDialog?.dismiss()

            // Branches are tried in order, so the specific exception checks are tested before the
            // general AppException branch.
            when (val ex = it.second) {
                is AppException.UnauthorizedException, is AppException.ServerRestartException -> {
                    // Both exceptions open a non-cancelable dialog whose confirm runs
                    // Exit401Action. CompanyQuitException below does the same with Exit511Action.
                    showConfirmDialog("登录状态已失效", "您的登录状态已失效，请重新登录！", Exit401Action(this))
                }
                is AppException.CompanyQuitException -> {
                    showConfirmDialog("温馨提示", "你已退出该企业 请切换到个人版", Exit511Action(this))
                }
                is AppException -> {
                    showErrorToast(ex.message ?: "服务器异常", requireContext())
                    // 根据请求类型结束刷新状态
                    when (it.first) {
                        "getCluePackPage" -> {
                            // For a failed page request, this ends the refresh or load-more state
                            // that matches the latest request's mode. The error empty view appears
                            // only if the list is empty.
                            if (refreshParams.isAppend) {
                                refreshLayout?.finishLoadMore()
                            } else {
                                refreshLayout?.finishRefresh()
                            }
                            updateEmptyView(items.isEmpty(), true, ex.message)
                        }
                        else -> {
                            // 处理领取线索包返回1902的错误
                            if (it.first.startsWith("consumeCluePack_") && ex.code == "1902") {
                                // 从请求标识中提取ID
                                val id = it.first.substring(it.first.indexOf('_') + 1)
                                // 更新列表中对应项的状态
                                items.forEachIndexed { index, item ->
                                    if (item.id == id) {
                                        // Applies to a consumeCluePack_ tag with code 1902. The id
                                        // is the text after the first underscore, so
                                        // consumeCluePack_42 gives 42. That row gets status 3, and
                                        // one count moves from claimable to expired.
                                        item.status = 3 // 设置为已失效状态
                                        adapter?.notifyItemChanged(index)
                                        adapter?.notifyDataSetChanged()
                                    }
                                }

                                // 更新各Tab的标签数量
                                claimableCount = claimableCount - 1L
                                expiredCount = expiredCount + 1L

                                requireView().findViewById<TabLayout>(R.id.tabLayout).apply {
                                    for (i in 0 until tabCount) {
                                        val tab = getTabAt(i) ?: continue
                                        when (tab.position) {
                                            0 -> tab.text = when (claimableCount) {
                                                in 1..99L -> "可领取($claimableCount)"
                                                in 100..Long.MAX_VALUE -> "可领取(99+)"
                                                else -> "可领取"
                                            }
                                            1 -> tab.text = when (claimedCount) {
                                                in 1..99L -> "已领取($claimedCount)"
                                                in 100..Long.MAX_VALUE -> "已领取(99+)"
                                                else -> "已领取"
                                            }
                                            2 -> tab.text = when (expiredCount) {
                                                in 1..99L -> "已失效($expiredCount)"
                                                in 100..Long.MAX_VALUE -> "已失效(99+)"
                                                else -> "已失效"
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else -> {
                    // 根据请求类型结束刷新状态
                    when (it.first) {
                        "getCluePackPage" -> {
                            // Failures that are not AppException end the matching refresh state
                            // and show the default error text. A saveCheck failure only shows its
                            // message, and other tags are ignored.
                            if (refreshParams.isAppend) {
                                refreshLayout?.finishLoadMore()
                            } else {
                                refreshLayout?.finishRefresh()
                            }
                            updateEmptyView(items.isEmpty(), true)
                        }
                        "saveCheck" -> ex.message?.let { msg -> showErrorToast(msg, requireContext()) }
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Back presses cannot dismiss the dialog. It closes through DismissAndRunAction, which wraps
     * onConfirm.
     */
    private fun showConfirmDialog(title: String, message: String, onConfirm: () -> Unit) {
        val dialog = ErrorDialog(requireContext())
        dialog.title = title
        dialog.message = message
        dialog.setCancelable(false)
        dialog.setConfirmCallback(DismissAndRunAction(dialog, onConfirm))
        // The first listener styles the status bar for the dialog with ImmersionBar, but only
        // while the fragment has an activity. The second listener releases that styling.
        dialog.setAppBarListeners(
            {
                activity?.let {
                    ImmersionBar.with(it, dialog).apply {
                        barColor(R.color.colorPrimaryDark)
                        statusBarDarkFont(true)
                        fitsSystemWindows(true)
                        init()
                    }
                }
            },
            {
                this.destroyImmersionBar(dialog)
            }
        )
        dialog.show()
    }

    /**
     * The layout is made INVISIBLE rather than GONE when the list has rows. When empty, no network
     * takes priority, then an error with its message, then no data with the subtext and retry
     * hidden.
     */
    private fun updateEmptyView(isEmpty: Boolean, isError: Boolean = false, message: String? = "加载失败") {
        requireView().findViewById<LinearLayout>(R.id.emptyLayout).visibility =
            if (isEmpty) View.VISIBLE else View.INVISIBLE
        if (isEmpty) {
            // isConnected comes from ConnectionSensitiveFragment; without a connection, the error
            // flag and message are ignored.
            if (!isConnected()) {
                requireView().findViewById<AppCompatImageView>(R.id.emptyImage)
                    .setImageResource(R.mipmap.img_list_no_network)
                requireView().findViewById<TextView>(R.id.emptyText).text = "暂无网络"
                requireView().findViewById<TextView>(R.id.emptySubText).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.retryButton).visibility = View.VISIBLE
            } else {
                if (isError) {
                    requireView().findViewById<AppCompatImageView>(R.id.emptyImage)
                        .setImageResource(R.mipmap.img_list_load_error)
                    requireView().findViewById<TextView>(R.id.emptyText).text =
                        message ?: "加载失败"
                    requireView().findViewById<TextView>(R.id.emptySubText).visibility =
                        View.VISIBLE
                    requireView().findViewById<Button>(R.id.retryButton).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<AppCompatImageView>(R.id.emptyImage)
                        .setImageResource(R.mipmap.img_list_no_data)
                    requireView().findViewById<TextView>(R.id.emptyText).text = "暂无内容"
                    requireView().findViewById<TextView>(R.id.emptySubText).visibility =
                        View.GONE
                    requireView().findViewById<Button>(R.id.retryButton).visibility = View.GONE
                }
            }
        }
    }

    private fun showLoadingDialog(title: String, isInitStyle: Boolean = false) {
        // launchWhenResumed holds the dialog until the fragment is resumed, so calls made before
        // onResume, such as the first load, still show it then.
        lifecycleScope.launchWhenResumed {
            // A call made while a dialog is already showing is dropped, and the first title is
            // kept.
            if (loadingDialog?.isShowing == true) return@launchWhenResumed
            // A new dialog is built each time. isInitStyle goes both to the dialog and to its
            // status bar action.
            loadingDialog = LoadingDialog(requireContext(), isInitStyle).apply {
                setLoadingTitleText(title)
                setCancelable(false)
                setAppBarListeners(
                    StatusBarStyleAction(isInitStyle, this@CluePackListFragment),
                    DismissLoadingAction(this@CluePackListFragment)
                )
            }
            loadingDialog?.show()
        }
    }

    /**
     * Styles the fragment's own status bar with the same color, dark font and fitsSystemWindows
     * settings used for the confirm dialog.
     */
    override fun initStatusBar() {
        ImmersionBar.with(this).apply {
            barColor(R.color.colorPrimaryDark)
            fitsSystemWindows(true)
            statusBarDarkFont(true)
            init()
        }
    }

    companion object
}
