/*
 * Shows a paged, pull-to-refresh list of web articles loaded through an activity-scoped
 * ArticleRecordViewModel, and lets the user open an article or share it to WeChat through
 * ShareViewModel. onViewCreated wires the toolbar, views and observers in that order. Refresh and
 * load-more gestures set pageNum and isLoadingMore and request a page of 10; the LiveData result
 * then either replaces or extends the shared articles list. Sharing stores the chosen article and
 * the chat/group choice, asks ShareViewModel for a share URL, and when the URL arrives launches
 * ShareArticleTask on the IO dispatcher. Error codes from either view model become confirm
 * dialogs, toasts or the empty-state view, and a single loading dialog covers each request.
 */
package com.fenlenex.hxxfapp.ui.article.web

import com.gyf.immersionbar.ktx.destroyImmersionBar
import com.gyf.immersionbar.ImmersionBar
import android.graphics.Rect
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
import androidx.fragment.app.activityViewModels
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.ArticleDetails
import com.fenlenex.hxxfapp.model.bean.ArticlePageInfo
import com.fenlenex.hxxfapp.model.bean.PrivateArticleRecord
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tencent.mm.opensdk.openapi.IWXAPI
import app.attributes.Resource
import app.attributes.logInfo
import app.attributes.showErrorToast
import app.article.vm.ArticleRecordViewModel
import app.ui.article.adapter.ArticleWebListDirections
import app.ui.article.adapter.BuildWebArticleAdapter
import app.push.click.ConnectionSensitiveFragment
import app.businesscard.share.ShareViewModel
import app.ui.dialog.ErrorDialog
import app.ui.dialog.LoadingDialog
import app.ui.dialog.ShareTypeDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.ArrayList

/**
 * Acts as its own refresh and load-more listener, so SmartRefreshLayout gestures call onRefresh
 * and onLoadMore directly.
 */
class ArticleWebListFragment : ConnectionSensitiveFragment(), OnRefreshListener,
    OnLoadMoreListener {
    /**
     * Scoped to the host activity, so the view model outlives this fragment's view, and a
     * recreated view re-observes the same LiveData.
     */
    private val articleViewModel by activityViewModels<ArticleRecordViewModel>()
    internal val shareViewModel by activityViewModels<ShareViewModel>()

    /**
     * The adapter is built on this same list, which is changed in place and followed by
     * notifyDataSetChanged. Being a fragment field, it survives view recreation, which is why
     * observeViewModels only reloads when it is empty.
     */
    internal val articles = ArrayList<ArticleDetails>()
    /**
     * Number of the most recently requested page. loadNextPage increments it before requesting,
     * and a generic load-more error steps it back.
     */
    private var pageNum = 1L         //当前请求的页码为 第一页

    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: BuildWebArticleAdapter? = null
    /**
     * True while the pending request is a next-page load; it decides whether a result appends or
     * replaces, and which finish call the refresh layout gets.
     */
    private var isLoadingMore = false
    /**
     * Set in showShareDialog before the share request and read with !! in onShareUrlReady, so the
     * URL callback shares the article that was tapped.
     */
    internal var selectedArticle: ArticleDetails? = null
    internal var shareToChat = true  //分享方式 true为单聊 false为群聊
    /**
     * At most one instance at a time: showLoading returns early while it is showing, and its
     * teardown callback resets this to null.
     */
    internal var loadingDialog: LoadingDialog? = null

    companion object

    /**
     * Finishes the whole host activity rather than popping a navigation destination.
     */
    private fun onBackClick(view: View) {
        this.requireActivity().finish()
    }

    /**
     * Handles ShareViewModel errors, where first is a status code string and second a message.
     * Codes 401/403, 502 and 511 each get a dialog whose confirm action is built from this
     * fragment and the pair. Any other code only toasts second and returns before any dialog
     * appears. Null data is ignored entirely, and the loading dialog then stays up.
     */
    private fun handleLoginError(it: Resource<Pair<String, String>>) {
        val errorData = it.data
        errorData?.run {
            loadingDialog?.dismiss()
            val title: String
            val content: String
            // Each branch assigns both title and content or returns, so the vals are definitely
            // set when showConfirmDialog runs.
            val onConfirmCallback: () -> Unit = when (first) {
                "401", "403" -> {
                    title = "登录状态已失效"
                    content = "您的登录状态已失效，请重新登录！"
                    ExitWithErrorFirst(this@ArticleWebListFragment, this)
                }
                "502" -> {
                    title = "后台服务异常"
                    content = "您的登录状态已失效 请切换到个人版"
                    ExitWithErrorSecond(this@ArticleWebListFragment, this)
                }
                "511" -> {
                    title = "温馨提示"
                    content = "你已退出该企业 请切换到个人版"
                    ExitWithErrorThird(this@ArticleWebListFragment, this)
                }
                else -> {
                    requireContext().apply {
                        second.showErrorToast(this)
                    }
                    return
                }
            }
            showConfirmDialog(title, content, onConfirmCallback)
        }
    }

    /**
     * On load-more, mapped records are appended and size is compared to total. For example, total
     * 23 after pages of 10, 10 and 3 gives 23 >= 23, which ends paging; after two pages 20 < 23
     * keeps it open. A refresh clears the list first and calls resetNoMoreData, so load-more works
     * again after an earlier end of data.
     */
    private fun onArticleListLoaded(result: Resource<ArticlePageInfo<PrivateArticleRecord>>) {
        val pageInfo = result.data
        pageInfo?.run {
            loadingDialog?.dismiss()
            if (isLoadingMore) {
                articles.addAll(
                    this.records.map { record ->
                        record.toArticleDetails()
                    }
                )
                adapter?.notifyDataSetChanged()
                if (articles.size >= pageInfo.total) {
                    refreshLayout?.finishLoadMoreWithNoMoreData()
                } else {
                    refreshLayout?.finishLoadMore()
                }
            } else {
                articles.clear()
                articles.addAll(
                    this.records.map { record ->
                        record.toArticleDetails()
                    }
                )
                adapter?.notifyDataSetChanged()
                refreshLayout?.resetNoMoreData()
                refreshLayout?.finishRefresh()
            }
            // Checked after both branches, so a refresh that returns zero records shows the
            // no-content view.
            showEmptyState(articles.isEmpty())
        }
    }

    /**
     * Codes 1 and 2 open dialogs. Every other code finishes the matching refresh or load-more
     * animation and, when loading more, undoes the page increment. For example, a failed request
     * for page 3 leaves pageNum 2, so the next loadNextPage asks for page 3 again.
     */
    private fun onArticleListError(errorData: Resource<Pair<Int, String>>) {
        val data = errorData.data
        data?.run {
            loadingDialog?.dismiss()
            // The error view appears only when nothing is listed; items already loaded stay
            // visible after a failed request.
            showEmptyState(articles.isEmpty(), isError = true, errorMsg = this.second)
            when (this.first) {
                1 -> showConfirmDialog(
                    "登录状态已失效",
                    "您的登录状态已失效，请重新登录！",
                    ExitWith401Action(this@ArticleWebListFragment)
                )
                2 -> showConfirmDialog(
                    "温馨提示",
                    "你已退出该企业 请切换到个人版",
                    ExitWith511Action(this@ArticleWebListFragment)
                )
                else -> {
                    if (isLoadingMore && pageNum > 1) {
                        pageNum--
                    }
                    when (isLoadingMore) {
                        true -> refreshLayout?.finishLoadMore()
                        else -> refreshLayout?.finishRefresh()
                    }
                }
            }
        }
    }

    /**
     * Repeats the host-activity, wxApi and appId checks from showShareDialog before sharing the
     * article stored in selectedArticle. The URL string itself is passed on as urlPath.
     */
    private fun onShareUrlReady(it: Resource<String>) {
        val urlPath = it.data
        urlPath?.run {
            loadingDialog?.dismiss()
            val parentActivity = activity
            // Read from preferences on each call; a null or blank value counts as missing.
            val appId = App.preferences.getString("wx_app_web_id", "")
            if (parentActivity != null && parentActivity is ArticleBuildWebActivity &&
                parentActivity.wxApi != null && !appId.isNullOrBlank()
            ) {
                val iwxapi = parentActivity.wxApi!!
                shareArticle(shareToChat, selectedArticle!!, iwxapi, this@run)
            } else {
                "找不到对应的微信appId，分享失败".showErrorToast(requireContext())
            }
        }
    }

    private fun shareArticle(toChat: Boolean, details: ArticleDetails, iwxapi: IWXAPI, urlPath: String) {
        // Launched in GlobalScope on Dispatchers.IO, so the task is not cancelled when this
        // fragment's view is destroyed; it receives the fragment itself.
        GlobalScope.launch(Dispatchers.IO, block = ShareArticleTask(details, urlPath, iwxapi, toChat, this))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.frag_article_build_web, container, false)
    }

    private fun navigateTo(navDirections: NavDirections) {
        val navController = findNavController()
        navController.navigate(navDirections)
    }

    /**
     *  加载 下一页数据
     */
    private fun loadNextPage(showDialog: Boolean = false) {
        // The dialog is optional; gesture-driven loads rely on the refresh layout's own indicator.
        if (showDialog) {
            showLoading("加载中")
        }
        // Must be set before the request so the result handler appends instead of replacing.
        isLoadingMore = true
        pageNum += 1
        articleViewModel.loadWebArticles(pageNum, 10L)
    }

    /**
     * 刷新 列表数据
     */
    private fun reloadArticles(showDialog: Boolean = false, delay: Boolean = false) {
        // delay is passed through to LoadingDialog.
        if (showDialog) {
            showLoading("加载中", delay)
        }
        isLoadingMore = false
        // A refresh always restarts from the first page, discarding any load-more progress.
        pageNum = 1
        articleViewModel.loadWebArticles(pageNum, 10L)
    }

    /**
     * The fragment outlives its view, so the adapter, decoration, listeners and view references
     * are released here. The decoration is removed only when exactly one is present, so a later
     * initViews does not stack paddings. clearViews runs after super, which keeps the next view's
     * lookups from reaching stale views.
     */
    override fun onDestroyView() {
        recyclerView?.adapter = null
        if (recyclerView?.itemDecorationCount == 1) {
            recyclerView?.removeItemDecorationAt(0)
        }
        recyclerView = null
        adapter?.setOnShareClickListener(null)
        adapter?.setOnItemClickListener(null)
        adapter = null
        refreshLayout?.setOnRefreshListener(null)
        refreshLayout?.setOnLoadMoreListener(null)
        refreshLayout = null
        super.onDestroyView()
        clearViews()
    }

    private fun initViews(root: View) {
        refreshLayout = root.findViewById(R.id.srl_page)
        recyclerView = root.findViewById(R.id.rv_content)
        // Click callbacks receive the adapter position, which indexes directly into articles.
        adapter = BuildWebArticleAdapter(articles).apply {
            setOnShareClickListener { showShareDialog(it) }
            setOnItemClickListener { navigateToDetail(it) }
        }
        recyclerView?.adapter = adapter
        recyclerView?.addItemDecoration(PaddingItemDecoration(resources.getDimensionPixelSize(R.dimen.dp_15)))
        refreshLayout?.setOnRefreshListener(this)
        refreshLayout?.setOnLoadMoreListener(this)
    }

    /**
     * 初始化 ViewModel
     */
    private fun observeViewModels() {
        // Observers use viewLifecycleOwner, so they stop with the view and are re-added for a new
        // one. At the end, the first page is requested with a delayed loading dialog only when
        // articles is empty, so returning to a filled list does not reload it.
        articleViewModel.also {
            it.webArticles.observe(viewLifecycleOwner) { result ->
                onArticleListLoaded(result)
            }
            it.errorData.observe(viewLifecycleOwner) { result ->
                onArticleListError(result)
            }
        }
        shareViewModel.also {
            it.chatShareIdLiveData.observe(viewLifecycleOwner) {
                onShareUrlReady(it)
            }
            it.errorLiveData.observe(viewLifecycleOwner) {
                handleLoginError(it)
            }
        }

        // 加载文章列表
        articles.run { if (isEmpty()) reloadArticles(true, true) }
    }

    /**
     * Shows the chat/group picker. On selection it checks the WeChat setup, then that the article
     * has both resourceUrl and coverImg. It reads token and tenant id, using empty strings when
     * absent, stores the selection, and requests a chat or group share with the article id as a
     * string. The answer arrives through onShareUrlReady or handleLoginError.
     */
    internal fun showShareDialog(position: Int) {
        val shareDialogBuilder = ShareTypeDialog(requireContext()).apply {
            setOnResult {
                logInfo("onSelected isChat = $it", "ArticleWebListFrag")
                val appId = App.preferences.getString("wx_app_web_id", "")
                val parentActivity = activity
                if (parentActivity != null && parentActivity is ArticleBuildWebActivity &&
                    parentActivity.wxApi != null && !appId.isNullOrBlank()
                ) {
                    with(articles[position]) {
                        if (resourceUrl.isNullOrBlank() || coverImg.isNullOrBlank()) {
                            "文章异常，分享失败".showErrorToast(requireContext())
                            return@setOnResult
                        }
                        // The loading dialog is shown only after validation passes, so a failed
                        // check never leaves it open.
                        showLoading("创建分享中")
                        val token = App.preferences.getString("key_user_token", "") ?: ""
                        val tenantId = App.preferences.getString("key_user_tenant_id", "") ?: ""
                        selectedArticle = this
                        shareToChat = it
                        if (it) {
                            shareViewModel.createWebArticleChatShare(token, tenantId, appId, this.id.toString())
                        } else {
                            shareViewModel.createWebArticleGroupShare(token, tenantId, appId, this.id.toString())
                        }
                    }
                } else {
                    "找不到对应的微信appId，分享失败".showErrorToast(requireContext())
                }
            }
            // The first callback applies ImmersionBar styling bound to the activity and this
            // dialog; the second tears it down through destroyImmersionBar.
            setAppBarListeners({
                activity?.let {
                    ImmersionBar.with(it, this).apply {
                        statusBarColor(R.color.colorPrimaryDark)
                        navigationBarColor(R.color.colorSnack)
                        statusBarDarkFont(true)
                        fitsSystemWindows(true)
                    }.init()
                }
            }, {
                this@ArticleWebListFragment.destroyImmersionBar(this)
            })
        }
        shareDialogBuilder.show()
    }

    /**
     * Passes the article and the code "200" as navigation arguments. The navigate call is posted
     * to the RecyclerView so it runs after the current click handling; if the view is already
     * gone, nothing happens.
     */
    internal fun navigateToDetail(position: Int) {
        val article = articles[position]
        logInfo("toArticleDetailsWebPage(data: $article)", "ArticleWebListFrag")
        val action = ArticleWebListDirections.toArticleDetailsWeb().apply {
            setWebArticle(article)
            setCode("200")
        }
        recyclerView?.post { navigateTo(action) }
    }

    /**
     * Every item gets left, right and bottom padding, and only adapter position 0 also gets top
     * padding. With a padding of 15 dp, that gives 15 dp above the first item and 15 dp between
     * items, not 30.
     */
    class PaddingItemDecoration(
        private val padding: Int
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            outRect.bottom = padding
            outRect.left = padding
            outRect.right = padding
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = padding
            }
        }
    }

    // 缓存已查找过的视图
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Called from onDestroyView so that cached views never outlive the view they came from.
     */
    override fun clearViews() {
        viewCache.clear()
    }

    /**
     * A miss is looked up in the current view and stored. The result is null when there is no view
     * or the id is absent, and nulls are not cached.
     */
    override fun findCachedView(id: Int): View? {
        return viewCache[id] ?: run {
            view?.findViewById<View>(id)?.also {
                viewCache[id] = it
            }
        }
    }

    /**
     * setupView must run before observeViewModels, because the result handlers use the adapter and
     * refresh layout that initViews creates.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as AppCompatActivity).setSupportActionBar(findCachedView(R.id.toolbar) as Toolbar?)
        (findCachedView(R.id.toolbar) as Toolbar).setNavigationOnClickListener(this::onBackClick)
        setupView(view)
        observeViewModels()
    }

    /**
     * A pull gesture reloads without a dialog, because the layout shows its own header.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        reloadArticles()
    }

    /**
     * Triggered by scrolling to the end; the next page is requested without a dialog.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadNextPage()
    }

    /**
     * The container becomes INVISIBLE rather than GONE when items exist, so it keeps its layout
     * space. When empty, no network wins over an error, and an error wins over plain no data. Hint
     * and retry show only for the first two, and a null errorMsg falls back to the default text.
     */
    private fun showEmptyState(isEmpty: Boolean, isError: Boolean = false, errorMsg: String? = "加载失败") {
        (findCachedView(R.id.emptyLayout) as LinearLayout).visibility = if (isEmpty) View.VISIBLE else View.INVISIBLE

        if (!isEmpty) return

        when {
            !isConnected() -> {
                (findCachedView(R.id.emptyImage) as AppCompatImageView).setImageResource(R.mipmap.img_list_no_network)
                (findCachedView(R.id.emptyText) as TextView).text = "暂无网络"
                (findCachedView(R.id.emptyHint) as TextView).visibility = View.VISIBLE
                (findCachedView(R.id.retryButton) as Button).visibility = View.VISIBLE
            }

            isError -> {
                (findCachedView(R.id.emptyImage) as AppCompatImageView).setImageResource(R.mipmap.img_list_load_error)
                (findCachedView(R.id.emptyText) as TextView).text = errorMsg ?: "加载失败"
                (findCachedView(R.id.emptyHint) as TextView).visibility = View.VISIBLE
                (findCachedView(R.id.retryButton) as Button).visibility = View.VISIBLE
            }

            else -> {
                (findCachedView(R.id.emptyImage) as AppCompatImageView).setImageResource(R.mipmap.img_list_no_data)
                (findCachedView(R.id.emptyText) as TextView).text = "暂无内容"
                (findCachedView(R.id.emptyHint) as TextView).visibility = View.GONE
                (findCachedView(R.id.retryButton) as Button).visibility = View.GONE
            }
        }
    }

    /**
     * The first empty-state check runs before any data arrives, while articles is still empty on a
     * first load.
     */
    private fun setupView(view: View) {
        initViews(view)
        (findCachedView(R.id.retryButton) as Button).setOnClickListener(::onRefreshClick)
        showEmptyState(articles.isEmpty())
    }

    /**
     * The retry button reloads from page 1 with an immediate loading dialog.
     */
    private fun onRefreshClick(view: View) {
        logInfo("btn_refresh onClick", "ArticleWebListFrag")
        reloadArticles(true)
    }

    /**
     * The dialog cannot be cancelled. onConfirm is handed to DismissThenRunAction together with
     * the dialog itself.
     */
    private fun showConfirmDialog(
        title: String,
        message: String,
        onConfirm: () -> Unit
    ) {
        ErrorDialog(requireContext()).apply {
            this.title = title
            this.message = message
            setCancelable(false)
            setConfirmCallback(DismissThenRunAction(this, onConfirm))
            setAppBarListeners({
                activity?.let {
                    ImmersionBar.with(it, this).apply {
                        statusBarColor(R.color.colorPrimaryDark)
                        statusBarDarkFont(true)
                        fitsSystemWindows(true)
                    }.init()
                }
            }) {
                this@ArticleWebListFragment.destroyImmersionBar(this)
            }
            show()
        }
    }

    /**
     * Returns early while a dialog is showing, so overlapping requests share one. The teardown
     * callback destroys the ImmersionBar binding and nulls the field, so the next call builds a
     * fresh dialog.
     */
    private fun showLoading(text: String, delay: Boolean = false) {
        if (loadingDialog?.isShowing == true) return
        loadingDialog = LoadingDialog(requireContext(), delay).apply {
            setLoadingTitleText(text)
        }
        loadingDialog?.setCancelable(false)
        loadingDialog?.setAppBarListeners(
            {
                val dialog = loadingDialog!!
                activity?.let {
                    ImmersionBar.with(it, dialog).apply {
                        statusBarColor(R.color.colorPrimaryDark)
                        navigationBarColor(R.color.colorSnack)
                        statusBarDarkFont(true)
                        fitsSystemWindows(true)
                    }.init()
                }
            },
            {
                destroyImmersionBar(loadingDialog!!)
                loadingDialog = null
            }
        )
        loadingDialog?.show()
    }

}
