/*
 * Shows a paged list of recommended-article messages with pull-to-refresh and load-more, and marks
 * a message as read when it is tapped. Refresh and load-more both call the shared activity-scoped
 * view model; the isLoadMore flag, set before each request, later tells the result handler whether
 * to replace the list or append to it. Results and errors come back through two LiveData streams
 * observed with the view lifecycle. Every outcome ends by updating the empty or error panel, so
 * the list area never stays blank without a reason shown.
 */
package com.fenlenex.hxxfapp.ui.article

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
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.ArticleNotifyMsgResult
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import app.attributes.Resource
import app.attributes.logError
import app.attributes.showErrorToast
import app.ui.dialog.ErrorDialog
import app.ui.dialog.LoadingDialog
import app.net.error.AppException
import app.push.click.ConnectionSensitiveFragment
import app.ui.article.adapter.RecommendedArticleAdapter
import app.article.vm.ArticleMessageModel
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.ktx.destroyImmersionBar

class ArticleRecommendedFragment : ConnectionSensitiveFragment(), OnRefreshListener, OnLoadMoreListener {
    companion object
    private val viewModel: ArticleMessageModel by activityViewModels()

    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null

    private var adapter: RecommendedArticleAdapter? = null
    private val items: ArrayList<RecommendedArticleAdapter.ArticleModel> = arrayListOf()

    private var isLoadMore: Boolean = false
    private var lastId: String? = null
    private var loadingDialog: LoadingDialog? = null
    /**
     * Holds the last list Resource handled by identity; it lives on the fragment, not the view, so
     * it survives a view rebuild.
     */
    private var lastHandledResult: Resource<*>? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_article_recommended, container, false)
    }
    override fun onDestroyView() {
        // Detaching the adapter and listeners lets the destroyed view be collected while this
        // fragment instance, and its items list, stays alive on the back stack.
        recyclerView?.adapter = null
        // Only a lone decoration is removed; any other count is left as it is.
        if (recyclerView?.itemDecorationCount == 1) {
            recyclerView?.removeItemDecorationAt(0)
        }
        recyclerView = null

        adapter?.setOnItemClickListener(null)
        adapter = null

        refreshLayout?.setOnRefreshListener(null)
        refreshLayout?.setOnLoadMoreListener(null)
        refreshLayout = null

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val contentView = view

        (requireActivity() as AppCompatActivity).setSupportActionBar(
            contentView.findViewById(R.id.toolbar)
        )
        // The same toolbar is looked up twice: once to install it as the action bar and once to
        // route its navigation icon to the activity's back handling.
        contentView.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackClick(it) }

        setupView(contentView)
        observeViewModel()
    }
    override fun onRefresh(refreshLayout: RefreshLayout) {
        requestRefresh()
    }
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadMore()
    }
    private fun setupView(contentView: View) {
        initViews(contentView)

        contentView.findViewById<Button>(R.id.btnRefresh).setOnClickListener { onRetryClick(it) }

        // The items list outlives the view, so after a view rebuild this shows the list if data is
        // still held, and the empty panel only when it is not.
        showEmptyState(items.isEmpty())

    }
    private fun initViews(contentView: View) {
        refreshLayout = contentView.findViewById(R.id.srl_page)
        recyclerView = contentView.findViewById(R.id.rv_content)

        // The adapter is built from the same items list that the result handlers change in place
        // before calling notifyDataSetChanged.
        adapter = RecommendedArticleAdapter(items)
        adapter?.setOnItemClickListener { position ->
            viewModel.readArticleMessage(items[position].id)
        }
        recyclerView?.adapter = adapter

        refreshLayout?.setOnRefreshListener(this)
        refreshLayout?.setOnLoadMoreListener(this)
    }
    private fun observeViewModel() {
        // LiveData hands a new observer its current value, so a rebuilt view would get the old
        // page again; the identity check against lastHandledResult drops that replay so it is not
        // appended twice.
        viewModel.getMessageList().observe(viewLifecycleOwner, { response ->
            if (response === lastHandledResult) return@observe
            lastHandledResult = response
            onArticleListResult(response)
        })
        viewModel.getErrorResult().observe(viewLifecycleOwner, { response ->
            onArticleListError(response)
        })
    }

    /**
     * Treats data as a nullable list; a null payload skips everything, including dismissing the
     * loading dialog and finishing the refresh animation.
     */
    private fun onArticleListResult(response: Resource<*>) {
        response.let { data ->
            (data.data as List<ArticleNotifyMsgResult>?)?.let { list ->
                loadingDialog?.dismiss()
                // isLoadMore was set by loadMore or requestRefresh just before the request that
                // produced this result.
                if (isLoadMore) {
                    // An empty load-more page means the end of the list, so the footer is switched
                    // to its no-more-data state instead of merely finishing.
                    if (list.isNotEmpty()) {
                        items.addAll(list.map {
                            // Nulls become safe defaults: a missing id becomes an empty string, a
                            // missing pushTime becomes 0, and only status 2 counts as read, so
                            // status null or 1 gives hadRead false.
                            RecommendedArticleAdapter.ArticleModel(
                                id = it.id?.toString() ?: "",
                                objectId = it.objectId?.toString() ?: "",
                                title = it.title ?: "",
                                content = it.description ?: "",
                                hadRead = it.status == 2,
                                timeMillis = it.pushTime ?: 0,
                            )
                        })
                        adapter?.notifyDataSetChanged()
                        refreshLayout?.finishLoadMore()
                    } else {
                        refreshLayout?.finishLoadMoreWithNoMoreData()
                    }
                } else {
                    // A refresh replaces the whole list, and an empty response leaves it empty so
                    // the no-data panel shows.
                    items.clear()
                    if (list.isNotEmpty()) {
                        items.addAll(list.map {
                            RecommendedArticleAdapter.ArticleModel(
                                id = it.id?.toString() ?: "",
                                objectId = it.objectId?.toString() ?: "",
                                title = it.title ?: "",
                                content = it.description ?: "",
                                hadRead = it.status == 2,
                                timeMillis = it.pushTime ?: 0,
                            )
                        })
                    }
                    adapter?.notifyDataSetChanged()
                    // Clears any earlier no-more-data state so load-more works again after a
                    // refresh.
                    refreshLayout?.resetNoMoreData()
                    refreshLayout?.finishRefresh()
                }

                // 当前展示
                showEmptyState(items.isEmpty())
            }
        }
    }

    private fun onArticleListError(result: Resource<*>) {
        result.let { data ->
            data.data?.let {
                // The error payload is a pair whose first value names the failed request and whose
                // second is the exception.
                it as Pair<String, Exception>
                loadingDialog?.dismiss()
                when (it.second) {
                    is AppException.UnauthorizedException, is AppException.ServerRestartException -> {
                        // Both auth-type failures end the screen: the dialog cannot be cancelled,
                        // and on confirm the activity returns RESULT_CANCELED with errorCode 401
                        // for its caller.
                        showConfirmDialog(
                            "登录状态已失效",
                            "您的登录状态已失效，请重新登录！"
                        ) {
                            requireActivity().setResult(
                                Activity.RESULT_CANCELED,
                                Intent().putExtra("errorCode", "401")
                            )
                            requireActivity().finish()
                        }
                    }
                    is AppException.CompanyQuitException -> {
                        // Same pattern as above, but the caller receives errorCode 511.
                        showConfirmDialog(
                            "温馨提示",
                            "你已退出该企业 请切换到个人版"
                        ) {
                            requireActivity().setResult(
                                Activity.RESULT_CANCELED,
                                Intent().putExtra("errorCode", "511")
                            )
                            requireActivity().finish()
                        }
                    }
                    is AppException -> {
                        val exception = it.second as AppException
                        showErrorToast(exception.message ?: "服务器异常", requireContext())
                        when (it.first) {
                            "getArticleMessageList" -> {
                                // Which animation to stop follows the kind of the last request, so
                                // a failed load-more does not leave the footer spinning.
                                if (isLoadMore) {
                                    refreshLayout?.finishLoadMore()
                                } else {
                                    refreshLayout?.finishRefresh()
                                }
                                showEmptyState(items.isEmpty(), true, exception.message)
                            }
                        }
                    }
                    else -> {
                        when (it.first) {
                            "saveCheck" -> {
                                // A failure without a message returns before any toast.
                                showErrorToast(it.second.message ?: return, requireContext())
                            }
                            "getArticleMessageList" -> {
                                if (isLoadMore) {
                                    refreshLayout?.finishLoadMore()
                                } else {
                                    refreshLayout?.finishRefresh()
                                }
                                // Unlike the AppException branch, no message is passed here, so
                                // the panel shows its default failure text.
                                showEmptyState(items.isEmpty(), true)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun showConfirmDialog(title: String, message: String, callback: (() -> Unit)?) {
        val dialog = ErrorDialog(requireContext())
        dialog.title = title
        dialog.message = message
        // Not cancellable, so the only way out is the confirm button, which always runs the
        // callback after dismissing.
        dialog.setCancelable(false)
        dialog.setConfirmCallback {
            dialog.dismiss()
            callback?.invoke()
        }
        dialog.setAppBarListeners({
            activity?.let {
                ImmersionBar.with(it, dialog).apply {
                    statusBarColor(R.color.colorPrimaryDark)
                    statusBarDarkFont(true)
                    fitsSystemWindows(true)
                    init()
                }
            }
        }, {
            destroyImmersionBar(dialog)
        })

        dialog.show()
    }
    private fun showLoading(text: String, cancelable: Boolean = false) {
        // A dialog already on screen is reused rather than stacked.
        loadingDialog?.let {
            if (it.isShowing) {
                return
            }
        }

        loadingDialog = LoadingDialog(requireContext(), cancelable)
        loadingDialog?.setLoadingTitleText(text)
        loadingDialog?.setCancelable(false)
        loadingDialog?.setAppBarListeners({
            activity?.let {
                ImmersionBar.with(it, loadingDialog!!).apply {
                    statusBarColor(R.color.colorPrimaryDark)
                    navigationBarColor(R.color.colorSnack)
                    statusBarDarkFont(true)
                    fitsSystemWindows(true)
                    init()
                }
            }
        }, {
            // The second listener releases the bar and clears loadingDialog, so the next call
            // builds a fresh dialog.
            destroyImmersionBar(loadingDialog!!)
            loadingDialog = null
        })
        loadingDialog?.show()
    }

    private fun onBackClick(view: View) {
        requireActivity().onBackPressed()
    }

    private fun onRetryClick(view: View) {
        logError("btn_refresh onClick", "CluePackListNotiFrag")
        // The retry button always refreshes from the first page with the loading dialog shown.
        requestRefresh(true)
    }
    private fun requestRefresh(showLoading: Boolean = false, cancelable: Boolean = false) {
        if (showLoading) {
            showLoading(
                "加载中",
                cancelable
            )
        }
        // Resetting the flag and clearing the cursor make the response replace the list rather
        // than extend it.
        isLoadMore = false
        lastId = null
        viewModel.getArticleMessageList(lastId = lastId, size = "15")
    }

    private fun loadMore(showLoading: Boolean = false) {
        if (showLoading) {
            showLoading("加载中")
        }
        isLoadMore = true
        // The cursor is the id of the last item held; with an empty list it is null, so the first
        // page is requested but still handled as an append.
        lastId = if (items.isEmpty()) {
            null
        } else {
            items.last().id
        }
        viewModel.getArticleMessageList(lastId = lastId, size = "15")
    }
    /**
     * When isEmpty is false, only the container is hidden and its children keep whatever state was
     * set last.
     */
    private fun showEmptyState(
        isEmpty: Boolean,
        showRetry: Boolean = false,
        errorMsg: String? = "加载失败"
    ) {
        requireView().findViewById<LinearLayout>(R.id.emptyLayout).visibility =
            if (isEmpty) View.VISIBLE else View.INVISIBLE
        if (isEmpty) {
            // No connection takes priority over showRetry, so a failure while offline shows the
            // no-network panel with a retry button.
            if (!isConnected()) {
                requireView().findViewById<AppCompatImageView>(R.id.emptyImage)
                    .setImageResource(R.mipmap.img_list_no_network)
                requireView().findViewById<TextView>(R.id.emptyText).text = "暂无网络"
                requireView().findViewById<TextView>(R.id.emptyHint).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.btnRefresh).visibility =
                    View.VISIBLE
            } else {
                if (showRetry) {
                    requireView().findViewById<AppCompatImageView>(R.id.emptyImage)
                        .setImageResource(R.mipmap.img_list_load_error)
                    requireView().findViewById<TextView>(R.id.emptyText).text =
                        errorMsg ?: "加载失败"
                    requireView().findViewById<TextView>(R.id.emptyHint).visibility = View.VISIBLE
                    requireView().findViewById<Button>(R.id.btnRefresh).visibility =
                        View.VISIBLE
                } else {
                    // A successful but empty result hides the hint and the retry button, leaving
                    // pull-to-refresh as the way to reload.
                    requireView().findViewById<AppCompatImageView>(R.id.emptyImage)
                        .setImageResource(R.mipmap.img_list_no_data)
                    requireView().findViewById<TextView>(R.id.emptyText).text = "暂无内容"
                    requireView().findViewById<TextView>(R.id.emptyHint).visibility = View.GONE
                    requireView().findViewById<Button>(R.id.btnRefresh).visibility =
                        View.GONE
                }
            }
        }
    }
}
