/*
 * Shows a paged list of clue pack notifications. Pull-to-refresh, load-more and the retry button
 * all call ClientViewModel.fetchCluePackNotiList, and three LiveData observers apply the results.
 * The shared `items` list backs the adapter: a refresh replaces it, a load-more appends to it, and
 * claim or error results change one entry's status in place. The `isRefreshing` flag is set before
 * each fetch and decides how the list result or list error that comes back is applied.
 * Unauthorized, server-restart and company-exit errors end the host activity with an errorCode
 * extra once the user confirms a non-cancelable dialog.
 */
package com.fenlenex.hxxfapp.ui.client

import com.gyf.immersionbar.ktx.destroyImmersionBar
import com.gyf.immersionbar.ImmersionBar
import android.app.Activity
import android.content.Intent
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
import androidx.recyclerview.widget.RecyclerView
import app.attributes.Resource
import app.attributes.logEvent
import app.attributes.showErrorToast
import app.attributes.showSuccessToast
import app.client.viewmodel.ClientViewModel
import app.clientsearch.ui.CluePackNotiAdapter
import app.net.error.AppException
import app.push.click.ConnectionSensitiveFragment
import app.ui.dialog.ErrorDialog
import app.ui.dialog.LoadingDialog
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.CluePackNotificationResult
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

/**
 * Acts as both the refresh listener and the load-more listener for the SmartRefreshLayout, so its
 * gestures arrive at onRefresh and onLoadMore below.
 */
class CluePackListNotiFragment : ConnectionSensitiveFragment(), OnRefreshListener, OnLoadMoreListener {

    companion object {

    }

    /**
     * Created lazily on first access, which happens in observeViewModel or in the item click
     * handler; the store and factory providers decide which scope it lives in.
     */
    private val viewModel: ClientViewModel by createViewModelLazy(
        ClientViewModel::class,
        ActivityViewModelStoreProvider(this),
        ActivityViewModelFactoryProvider(this)
    )
    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: CluePackNotiAdapter? = null
    // true 时为上拉加载更多，false 时为下拉刷新
    private var isRefreshing = false
    /**
     * Paging cursor: null asks for the first page; otherwise it holds the jobId of the last loaded
     * item.
     */
    private var lastJobId: String? = null
    /**
     * Replaced by each new dialog that showLoadingDialog creates, and set back to null by that
     * dialog's second app-bar callback.
     */
    internal var loadingDialog: LoadingDialog? = null
    /**
     * Handed to the adapter by reference, so every change made here must be followed by an adapter
     * notify call.
     */
    private val items = ArrayList<CluePackNotiAdapter.Item>()
    /**
     * Is not reset in onDestroyView, so the initial covering load runs once per fragment instance,
     * not once per recreated view.
     */
    private var isFirstLoad = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.frag_clue_pack_list_notification,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 设置 Toolbar 为支持 ActionBar
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        
        (requireActivity() as AppCompatActivity).setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener(this::onBackClick)
        // Runs before observeViewModel, so any result delivered right away finds the adapter and
        // refresh layout already assigned.
        setupListeners(view)
        observeViewModel()
    }

    override fun onDestroyView() {
        // The fragment outlives its view, so the adapter and listeners are detached to drop the
        // view's references back into this fragment.
        recyclerView?.adapter = null
        // Removes a decoration only when exactly one is attached.
        if (recyclerView?.itemDecorationCount == 1) {
            recyclerView?.removeItemDecorationAt(0)
        }
        recyclerView = null
        adapter?.setOnItemClick(null) // 清除 Adapter 的 Listener
        adapter = null
        refreshLayout?.setOnRefreshListener(null)
        refreshLayout?.setOnLoadMoreListener(null)
        refreshLayout = null
        super.onDestroyView()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // A pull-down restarts from the first page without a loading dialog, because withLoading
        // defaults to false.
        reloadList()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadMore()
    }

    private fun onBackClick(view: View) {
        requireActivity().onBackPressed()
    }

    private fun onRefreshClick(view: View) {
        logEvent("btn_refresh onClick", "CluePackListNotiFrag")
        // The retry button shows a non-covering loading dialog while the first page reloads.
        reloadList(true)
    }

    private fun setupListeners(view: View) {
        initViews(view)
        requireView().findViewById<Button>(R.id.btn_refresh).setOnClickListener(::onRefreshClick)

        // empty state creating
        updateEmptyState(items.isEmpty(),false)
    }

    private fun initViews(view: View) {
        // 初始化刷新控件
        refreshLayout = view.findViewById(R.id.srl_page)
        recyclerView = view.findViewById(R.id.rv_content)

        // 设置Adapter
        adapter = CluePackNotiAdapter(items).also { adapter ->
            adapter.setOnItemClick { position ->
                showLoadingDialog("加载中")
                // Uses the click position as an index into `items`, which only works while adapter
                // positions match that list.
                viewModel.consumeCluePack(items[position].jobId)
            }
        }

        recyclerView?.adapter = adapter

        // 设置刷新与加载更多监听
        refreshLayout?.setOnRefreshListener(this)
        refreshLayout?.setOnLoadMoreListener(this)
    }

    private fun observeViewModel() {
        // 观察线索包通知列表
        viewModel.cluePackNotis.observe(viewLifecycleOwner) { result ->
            handleListResult(result)
        }

        // 观察线索包领取状态
        viewModel.consumes.observe(viewLifecycleOwner) { result ->
            handleClaimResult(result)
        }
        
        // 观察错误状态
        viewModel.errors.observe(viewLifecycleOwner) { result ->
            handleErrorResult(result)
        }

        if(isFirstLoad) {
            isFirstLoad = false
            // The first load shows a covering loading dialog (cover = true).
            reloadList(true, true)
        }
    }
    
    private fun handleErrorResult(result: Resource<Pair<String, Exception>>) {
        // Runs only when the resource carries data; `action` names the request that failed.
        result.data()?.let { (action, error) ->
            loadingDialog?.dismiss()

            // 检查是否是401或服务器重启错误
            if (error is AppException.UnauthorizedException || error is AppException.ServerRestartException) {
                // Unauthorized and server-restart errors are handled the same way: the activity
                // finishes with errorCode "401". The early return skips the toast and list
                // handling below.
                showConfirmDialog("登录状态已失效", "您的登录状态已失效，请重新登录！") {
                    // 用户点击确定，设置结果并关闭Activity
                    requireActivity().setResult(Activity.RESULT_CANCELED, Intent().putExtra("errorCode", "401"))
                    requireActivity().finish()
                }
                return@let
            }

            if (error is AppException.CompanyQuitException) {
                showConfirmDialog("温馨提示", "你已退出该企业 请切换到个人版") {
                    // 用户点击确定，设置结果并关闭Activity
                    requireActivity().setResult(Activity.RESULT_CANCELED, Intent().putExtra("errorCode", "511"))
                    requireActivity().finish()
                }
                return@let
            }

            when (error) {
                is AppException -> {
                    // 通用应用异常处理
                    showErrorToast(error.message ?: "服务器异常", requireContext())
                    when (action) {
                        "getCluePackNotiList" -> {
                            // 处理列表获取错误
                            if (isRefreshing) {
                                // Here isRefreshing == true means the failed request was a
                                // load-more, so the matching finish call stops the right
                                // indicator.
                                refreshLayout?.finishLoadMore()
                            } else {
                                refreshLayout?.finishRefresh()
                            }
                            // 在异常状态下显示空视图，并启用重试按钮
                            updateEmptyState(items.isEmpty(), true, error.message)
                        }

                        else -> {
                            // 处理其他错误
                            if (action.startsWith("consumeCluePack_") && error.code == "1902") {
                                // Claim errors carry the action "consumeCluePack_<jobId>". For
                                // "consumeCluePack_123", indexOf('_') is 15, so substring(16)
                                // gives "123". Only the first underscore is cut, so a jobId that
                                // contains underscores stays whole.
                                val jobId = action.substring(action.indexOf('_') + 1)
                                items.forEachIndexed { index, item ->
                                    if (item.jobId == jobId) {
                                        // For error code "1902" the matching row is set to status
                                        // 3 and redrawn.
                                        item.status = 3
                                        adapter?.notifyItemChanged(index)
                                        adapter?.notifyDataSetChanged()
                                    }
                                }
                            }
                        }
                    }
                }

                else -> {
                    // 处理非AppException类型的错误
                    when (action) {
                        "saveCheck" -> {
                            // 特殊处理保存检查错误
                            error.message?.let { msg ->
                                showErrorToast(msg, requireContext())
                            }
                        }

                        "getCluePackNotiList" -> {
                            // 列表加载错误
                            if (isRefreshing) {
                                refreshLayout?.finishLoadMore()
                            } else {
                                refreshLayout?.finishRefresh()
                            }

                            // 显示空状态页，启用重试按钮
                            updateEmptyState(items.isEmpty(), true)
                        }
                    }
                }
            }
        }
    }

    /**
     * 处理列表加载结果
     */
    private fun handleListResult(result: Resource<List<CluePackNotificationResult>>) {
        result.data()?.let { list ->
            loadingDialog?.dismiss()

            // Load-more branch: a non-empty page is appended. An empty page marks no-more-data,
            // which stops further load-more until resetNoMoreData runs on a refresh.
            if (isRefreshing) {
                if (list.isNotEmpty()) {
                    // telephoneJobId becomes the string jobId that is used as both the paging
                    // cursor and the claim key; a null title or message becomes an empty string.
                    items.addAll(list.map { item ->
                        CluePackNotiAdapter.Item(
                            item.telephoneJobId.toString(),
                            item.title ?: "",
                            item.messageContext ?: "",
                            item.status,
                            item.createTime
                        )
                    })
                    adapter?.notifyDataSetChanged()
                    refreshLayout?.finishLoadMore()
                } else {
                    refreshLayout?.finishLoadMoreWithNoMoreData()
                }
            } else {
                // Cleared even when the new page is empty, so an empty first page leads to the
                // empty state.
                items.clear()
                if (list.isNotEmpty()) {
                    items.addAll(list.map { item ->
                        CluePackNotiAdapter.Item(
                            item.telephoneJobId.toString(),
                            item.title ?: "",
                            item.messageContext ?: "",
                            item.status,
                            item.createTime
                        )
                    })
                }
                adapter?.notifyDataSetChanged()
                // Turns load-more back on after an earlier empty page marked the list as finished.
                refreshLayout?.resetNoMoreData()
                refreshLayout?.finishRefresh()
            }

            // Runs after both branches; an empty load-more page on a non-empty list keeps the
            // empty view hidden.
            updateEmptyState(items.isEmpty(), false)
        }
    }

    /**
     * 处理成功领取结果
     */
    private fun handleClaimResult(result: Resource<Pair<String, Int>>) {
        // rowNumber is only used for the toast count; the row to update is found by jobId.
        result.data()?.let { (jobId, rowNumber) ->
            loadingDialog?.dismiss()

            // 更新UI显示
            val message = "已成功领取${rowNumber}条线索"
            showSuccessToast(message, requireContext())

            // 更新项目状态
            items.forEachIndexed { index, item ->
                if (item.jobId == jobId) {
                    // Several rows with the same jobId are all updated.
                    item.status = 2 // 已领取线索
                    adapter?.notifyItemChanged(index)
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * The dialog is non-cancelable, so only confirm closes it. Confirm dismisses first and then
     * runs onConfirm; passing null just dismisses.
     */
    private fun showConfirmDialog(title: String, message: String, onConfirm: (() -> Unit)?) {
        ErrorDialog(requireContext()).apply {
            this.title = title
            this.message = message
            setCancelable(false)
            setConfirmCallback {

                dismiss()
                // 调用传入的确认回调
                onConfirm?.invoke()
            }

            // The first callback applies ImmersionBar status-bar styling to the dialog when the
            // fragment has an activity; the second tears it down through destroyImmersionBar.
            setAppBarListeners({
                activity?.let {
                    ImmersionBar.with(it, this).apply {
                        barColor(R.color.colorPrimaryDark)
                        statusBarDarkFont(true)
                        fitsSystemWindows(true)
                        init()
                    }
                }
            }, {
                this@CluePackListNotiFragment.destroyImmersionBar(this)
            })

        }.show()
    }

    private fun showLoadingDialog(title: String, cover: Boolean = false) {
        // While a loading dialog is showing, another call does nothing: the title is not changed
        // and the cover flag is ignored.
        if (loadingDialog?.isShowing == true) return
        LoadingDialog(requireContext(), cover).also { loadingDialog = it }.setLoadingTitleText(title)
        loadingDialog?.setCancelable(false)
        loadingDialog?.setAppBarListeners(ShowLoadingDialogAction(cover, this),
            {
                // Needs loadingDialog to still point at this dialog when the callback runs;
                // nulling it lets the next call build a fresh one.
                this.destroyImmersionBar(loadingDialog!!)
                loadingDialog = null
            })
        loadingDialog?.show()
    }

    private fun reloadList(withLoading: Boolean = false, cover: Boolean = false) {
        if (withLoading) {
            showLoadingDialog("加载中", cover)
        }
        // Must be set before the fetch because handleListResult and handleErrorResult read it when
        // the response arrives.
        isRefreshing = false// 标记：下拉刷新
        lastJobId = null// 刷新时清空分页基准
        viewModel.fetchCluePackNotiList(lastJobId)
    }

    private fun loadMore(withLoading: Boolean = false) {
        if (withLoading) {
            showLoadingDialog("加载中")
        }
        isRefreshing = true// 标记上拉加载
        // 加载更多时使用最后一条ID作为分页基准
        lastJobId = items.takeIf { it.isNotEmpty() }?.last()?.jobId
        viewModel.fetchCluePackNotiList(lastJobId)
    }

    /**
     * 更新空状态的显示
     */
    private fun updateEmptyState(isEmpty: Boolean, isError: Boolean = false, errorMessage: String? = "加载失败") {
        // Hidden with INVISIBLE rather than GONE. The image and text below are only updated when
        // the list is empty.
        requireView().findViewById<LinearLayout>(R.id.ll_empty).also { emptyView ->
            emptyView.visibility = if (isEmpty) View.VISIBLE else View.INVISIBLE
        }

        if (!isEmpty) return
        // The connection check comes before isError, so when offline the no-network form is shown
        // even for an error.
        if (!isConnected()) {
            requireView().findViewById<AppCompatImageView>(R.id.iv_empty).setImageResource(R.mipmap.img_list_no_network)
            requireView().findViewById<TextView>(R.id.tv_empty).text = "暂无网络"
            requireView().findViewById<TextView>(R.id.tv_empty_hint).run {
                visibility = View.VISIBLE
            }
            // btn_refresh 按钮
            requireView().findViewById<Button>(R.id.btn_refresh).visibility = View.VISIBLE
            return
        }

        requireView().findViewById<AppCompatImageView>(R.id.iv_empty).also { iv ->
            if (isError) {
                iv.setImageResource(R.mipmap.img_list_load_error)
                // errorMessage defaults to "加载失败", and an explicit null falls back to the same
                // text.
                requireView().findViewById<TextView>(R.id.tv_empty).text = errorMessage ?: "加载失败"
                requireView().findViewById<TextView>(R.id.tv_empty_hint).run {
                    visibility = View.VISIBLE
                }
                // btn_refresh 按钮
                requireView().findViewById<Button>(R.id.btn_refresh).visibility = View.VISIBLE
            } else {
                // The no-data form hides both the hint and the retry button; the user has to pull
                // down to reload.
                iv.setImageResource(R.mipmap.img_list_no_data)
                requireView().findViewById<TextView>(R.id.tv_empty).text = "暂无内容"
                requireView().findViewById<TextView>(R.id.tv_empty_hint).visibility = View.GONE
                // btn_refresh 按钮
                requireView().findViewById<Button>(R.id.btn_refresh).visibility = View.GONE
            }
        }
    }
}
