/*
 * Shows the user's saved article drafts as a paged list, with pull-to-refresh and load-more, and
 * lets them reopen a draft for editing or delete it. Requests go through the activity-scoped
 * ArticleRecordViewModel, and results come back through its LiveData observers set up in
 * onViewCreated. Opening a draft is two steps: editDraft records the draft id and asks for its
 * details, then the articleDetails observer saves the paragraphs and navigates to the editor. A
 * successful delete reloads from page 1. Session errors end the host activity with a result code.
 */
package com.fenlenex.hxxfapp.ui.article

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.article.common.ArticleDraftListDirections
import app.article.common.DraftListAdapter
import app.article.vm.ArticleRecordViewModel
import app.attributes.logDebug
import app.attributes.showErrorToast
import app.push.click.ConnectionSensitiveFragment
import app.repository.IArticleRepository
import app.ui.dialog.ErrorDialog
import app.ui.dialog.WarningDialog
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.ArticleDraftRecord
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 草稿箱:分页列出草稿,继续编辑或删除
 */
class ArticleDraftListFragment : ConnectionSensitiveFragment() {

    /**
     * Scoped to the activity, so other fragments in the same activity see the same draft and
     * detail results.
     */
    private val viewModel by activityViewModels<ArticleRecordViewModel>()

    /**
     * The adapter holds this same list object, so it is changed in place and then followed by
     * notifyDataSetChanged.
     */
    private val drafts = ArrayList<ArticleDraftRecord>()
    private var adapter: DraftListAdapter? = null
    private var refreshLayout: SmartRefreshLayout? = null
    /**
     * Last page number the server reported. Load-more asks for this plus one.
     */
    private var currPage = 1L
    /**
     * Id of the draft whose details are awaited. It stops detail results meant for other screens
     * from triggering navigation here.
     */
    private var editingDraftId: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_article_draft_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { findNavController().navigateUp() }
        refreshLayout = view.findViewById(R.id.srl_page)
        adapter = DraftListAdapter(drafts).apply {
            // Listener positions index straight into drafts, so the list must not change between
            // bind and click.
            setConfirmListener { editDraft(drafts[it]) }
            setDeleteListener { deleteDraft(drafts[it]) }
        }
        view.findViewById<RecyclerView>(R.id.rv_content).adapter = adapter
        refreshLayout?.setOnRefreshListener { loadDrafts(1) }
        refreshLayout?.setOnLoadMoreListener { loadDrafts(currPage + 1) }

        viewModel.drafts.observe(viewLifecycleOwner) { res ->
            val info = res.getContentIfNotHandled() ?: return@observe
            if (info.current <= 1) drafts.clear()
            currPage = info.current
            drafts.addAll(info.records)
            adapter?.notifyDataSetChanged()
            // Both refresh and load-more are finished, because either gesture may have issued the
            // request.
            refreshLayout?.finishRefresh()
            if (drafts.size >= info.total) refreshLayout?.finishLoadMoreWithNoMoreData() else refreshLayout?.finishLoadMore()
            view.findViewById<View>(R.id.emptyLayout).visibility = if (drafts.isEmpty()) View.VISIBLE else View.GONE
        }
        viewModel.errorData.observe(viewLifecycleOwner) { res ->
            val error = res.getContentIfNotHandled() ?: return@observe
            // Stops both spinners so a failed request does not leave the list stuck loading.
            refreshLayout?.finishRefresh()
            refreshLayout?.finishLoadMore()
            // 1 means the login expired and 2 means the user left the enterprise. Both close the
            // activity through a dialog. Any other code shows the server message.
            when (error.first) {
                1 -> showConfirmDialog("登录状态已失效", "您的登录状态已失效，请重新登录！", "401")
                2 -> showConfirmDialog("温馨提示", "你已退出该企业 请切换到个人版", "511")
                else -> showErrorToast(error.second, requireContext())
            }
        }
        viewModel.articleDetails.observe(viewLifecycleOwner) { res ->
            val details = res.peekContent()
            // peekContent is used first so the event is consumed only when the id matches, and
            // `||` short-circuits before getContentIfNotHandled. A foreign event therefore stays
            // available to its own observer.
            if (details.id.toString() != editingDraftId || res.getContentIfNotHandled() == null) return@observe
            // Cleared before the coroutine starts so a repeated emission cannot navigate twice.
            editingDraftId = null
            // GlobalScope uses the default background dispatcher, so navigation is posted back to
            // the UI thread once saving finishes.
            GlobalScope.launch {
                IArticleRepository.getInstance().saveParagraphs(details)
                view.post { findNavController().navigate(ArticleDraftListDirections.toArticleEditFragment()) }
            }
        }
        viewModel.deleteResult.observe(viewLifecycleOwner) { res ->
            val result = res.getContentIfNotHandled() ?: return@observe
            // A successful delete reloads from page 1 instead of removing the row locally.
            if (result.first) loadDrafts(1) else showErrorToast("删除失败", requireContext())
        }
        loadDrafts(1)
    }

    private fun loadDrafts(page: Long) {
        logDebug("loadDrafts page = $page", "ArticleDraftListFrag")
        // The page size is fixed at 10.
        viewModel.loadDraftArticles(page, 10)
    }

    private fun editDraft(draft: ArticleDraftRecord) {
        editingDraftId = draft.id.toString()
        viewModel.loadArticleDetails(draft.id.toString())
    }

    private fun deleteDraft(draft: ArticleDraftRecord) {
        WarningDialog(requireContext()).apply {
            setMessage("确定要删除该草稿？")
            // Deletion is requested only after the user confirms in the dialog.
            setConfirmAction("删除") { viewModel.deleteArticle(draft.id.toString()) }
            show()
        }
    }

    /**
     * The dialog cannot be cancelled. Confirming ends the host activity with RESULT_CANCELED and a
     * result intent that carries the given code.
     */
    private fun showConfirmDialog(title: String, message: String, code: String) {
        ErrorDialog(requireContext()).apply {
            this.title = title
            this.message = message
            setCancelable(false)
            setConfirmCallback {
                dismiss()
                requireActivity().setResult(Activity.RESULT_CANCELED, ArticleEditActivity.buildResultIntent(2, code))
                requireActivity().finish()
            }
            show()
        }
    }
}
