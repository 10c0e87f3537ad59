/*
 * Shows a three-page article browser whose pages (types 0, 1 and 2) sit in a ViewPager2 and are
 * switched through the main TabLayout, with a second tag strip shown only for type 0. One mutable
 * RefreshParams holds the selected type, tag id, page number and whether the next result appends;
 * tab selections, pull-to-refresh and load-more change it and then call the matching
 * ArticleRecordViewModel loader. Each LiveData observer writes results into the shared pages list
 * at a fixed index and asks RecordPageAdapter to redraw that page's RecordPageFragment, which
 * renders the same list object. Errors roll back the page counter of a failed append.
 * onViewCreated must build the pages and adapter before the observers run, and the tag load it
 * triggers last is what selects the first tag and starts the first article request.
 */
package com.fenlenex.hxxfapp.ui.article

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.ktx.destroyImmersionBar
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.ArticleDetails
import com.fenlenex.hxxfapp.model.bean.CommonTagInfo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import app.attributes.logMessage
import app.attributes.showErrorToast
import app.article.common.ArticlePageDirections
import app.article.common.record.ArticleRecordAdapter
import app.article.common.record.ArticleRecordAdapter.Record as ArticleRecord
import app.article.vm.ArticleRecordViewModel
import app.push.click.ConnectionSensitiveFragment
import app.ui.dialog.CreateActionPopup
import app.ui.dialog.LoadingDialog
import app.ui.dialog.ShareTypeDialog
import java.lang.ref.WeakReference

/**
 * Acts as the SmartRefreshLayout's refresh and load-more listener itself; view-bound fields are
 * nulled in onDestroyView, while params, pages and commonTags live as long as the fragment
 * instance.
 */
class ArticlePageFragment : ConnectionSensitiveFragment(),
                            OnRefreshListener,
                            OnLoadMoreListener {
    /**
     * Snapshot of params taken just before each request, used by the error observer to undo the
     * page increment of a failed append; cleared after each error.
     */
    private var lastParams: RefreshParams? = null
    private lateinit var adapter: RecordPageAdapter
    private var viewPager: ViewPager2? = null
    private var tabMediator: TabLayoutMediator? = null
    private var refreshLayout: SmartRefreshLayout? = null
    /**
     * Set by showLoading and reset to null by the dialog's app-bar hide callback.
     */
    internal var loadingDialog: LoadingDialog? = null

    /**
     * Tags behind the common-tag strip, in tab order, so a tab's position indexes its tag id.
     */
    internal val commonTags: MutableList<CommonTagInfo> = mutableListOf()

    /**
     * Created lazily on first access, which is the first observe call in observeViewModel.
     */
    private val viewModel: ArticleRecordViewModel by createViewModelLazy(
        ArticleRecordViewModel::class,
        PageViewModelStoreProvider(this),
        PageViewModelFactoryProvider(this)
    )

    /**
     * type picks the loader (0 common, 1 company, 2 mine), isAppend tells the observers to add
     * rather than replace, currPage is the last page the server reported, and commonTagId filters
     * type 0, with null or values <= 0 treated as no tag chosen yet.
     */
    data class RefreshParams(var type:Int, var isAppend:Boolean, var currPage: Long = 1, var commonTagId:Long? = -1) {
        companion object
    }

    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.frag_article_page, container, false)
        return view
    }

    /**
     * Starts at type 0, page 0 and tag -1; the tag setup later replaces the tag and resets the
     * page to 1.
     */
    internal var params: RefreshParams = RefreshParams(0, false, 0)
    /**
     * Three pages at index 0, 1 and 2 with matching types, rebuilt by setupViewPager; observers
     * and tab handlers index it directly.
     */
    internal val pages = mutableListOf<RecordPageAdapter.Page>()

    /**
     * Requests the page after params.currPage and marks the result for appending. The snapshot is
     * taken before the increment, so with currPage 2 the request asks for page 3 while lastParams
     * keeps 2, which the error observer restores if the call fails.
     */
    private fun loadArticles(refresh: Boolean = false) {
        if (refresh) {
            showLoading("加载中")
        }
        params.isAppend = true
        lastParams = params.copy()
        params.currPage++
        when (params.type) {
            // Types other than 0, 1 and 2 send no request; a null tag id is sent as -1.
            0 -> viewModel.loadCommonArticles(currentPage = params.currPage, size = 10, commonArticleTagId = params.commonTagId ?: -1L)
            1 -> viewModel.loadCompanyArticles(currentPage = params.currPage, size = 10)
            2 -> viewModel.loadMyArticles(currentPage = params.currPage, size = 10)
        }
    }

    /**
     * Reloads the first page of the current type and marks the result for replacing the page's
     * list. lastParams is recorded with isAppend false, so the error observer leaves currPage
     * alone when a refresh fails.
     */
    private fun refreshArticles(refresh: Boolean = false, canCancel: Boolean = false) {
        if (refresh) {
            showLoading("加载中", canCancel)
        }
        params.isAppend = false
        lastParams = params.copy()
        params.currPage = 1
        when (params.type) {
            0 -> viewModel.loadCommonArticles(currentPage = params.currPage, size = 10, commonArticleTagId = params.commonTagId ?: -1L)
            1 -> viewModel.loadCompanyArticles(currentPage = params.currPage, size = 10)
            2 -> viewModel.loadMyArticles(currentPage = params.currPage, size = 10)
        }
    }

    /**
     * Rebuilds the common-tag strip from the loaded tags, dropping the old tabs and their
     * listeners first.
     */
    private fun setupCommonTags(tagInfos:MutableList<CommonTagInfo>) {
        logMessage("setupCommonTags", "ArticlePageFrag")
        loadingDialog?.dismiss()
        commonTags.clear()
        commonTags.addAll(tagInfos)
        val tabCommon = requireView().findViewById<TabLayout>(R.id.tl_common_tabs)
        if (tabCommon.tabCount > 0) {
            tabCommon.removeAllTabs()
            tabCommon.clearOnTabSelectedListeners()
        }
        // Registered before any tab is added: TabLayout selects the first tab added to an empty
        // layout and reports it to listeners, so the addTab loop below fires this listener and
        // starts the first type 0 refresh.
        tabCommon.addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab) {
                logMessage("onTabSelected", "ArticlePageFrag")
                // Position maps to commonTags because the tabs are created in list order.
                params.commonTagId = this@ArticlePageFragment.commonTags[tab.position].id
                params.currPage = 1
                refreshArticles(true)
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {

            }
            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
        val commonTabs = mutableListOf<TabLayout.Tab>()
        for (pageInfo in commonTags) {
            commonTabs.add(tabCommon.newTab().setText(pageInfo.name))
        }
        logMessage("setupCommonTags tl_common_tabs.tabCount = ${tabCommon.tabCount}", "ArticlePageFrag")
        if (commonTabs.isNotEmpty()) {
            // Keeps a tag chosen earlier (id > 0); otherwise defaults to the first tag, e.g. tag
            // id -1 with tag ids [7, 9] becomes 7.
            if ((params.commonTagId ?: -1L) <= 0) {
                params.commonTagId = commonTags.first().id
                params.currPage = 1
            }
        }
        // Tabs are added only after params is updated, because the first addTab triggers a
        // selection and a refresh.
        for (pageInfo in commonTabs) {
            tabCommon.addTab(pageInfo)
        }
        tabCommon.postInvalidate()
        refreshLayout?.postInvalidate()
        logMessage("setupCommonTags tl_common_tabs.tabCount = ${tabCommon.tabCount}", "ArticlePageFrag")
    }

    /**
     * Runs before super so requireView still returns the view; the mediator, pager adapter and
     * refresh listeners are released here and built again by setupViewPager on the next
     * onViewCreated.
     */
    override fun onDestroyView() {
        requireView().findViewById<TabLayout>(R.id.tabLayoutMain).clearOnTabSelectedListeners()
        requireView().findViewById<TabLayout>(R.id.tl_common_tabs).clearOnTabSelectedListeners()
        tabMediator?.detach()
        tabMediator = null
        viewPager?.adapter = null // 移除 Adapter
        viewPager = null
        refreshLayout?.setOnRefreshListener(null)
        refreshLayout?.setOnLoadMoreListener(null)
        refreshLayout = null
        super.onDestroyView()
    }

    /**
     * Registers one observer per LiveData against viewLifecycleOwner, so each is removed with the
     * view and registered again when the view is recreated. The three article observers differ
     * only in page index and record mapping, and each ignores results whose data is null.
     */
    private fun observeViewModel() {
        viewModel.commonArticles.observe(viewLifecycleOwner) { res ->
            res.data?.let { info ->
                logMessage("commonArticleRecords handle", "ArticlePageFrag")
                loadingDialog?.dismiss()
                // Adopts the server's page number, so the next load-more asks for info.current +
                // 1.
                params.currPage = info.current
                // isAppend reflects the latest request made; results are stored at this observer's
                // fixed page index whatever type is selected now.
                if (params.isAppend) {
                    // Type 0 records pass false as the first flag and scanCount as the last count.
                    pages[0].datas.addAll(info.records.map { item ->
                        ArticleRecord(false,
                            item.top == 1,
                            item.toArticleDetails(),
                            item.shareCount,
                            item.scanCount
                        )
                    })
                    adapter.notifyPageChanged(0)
                    logMessage("commonArticleRecords mList[0].datas.size = ${pages[0].datas.size}, page.total = ${info.total}", "ArticlePageFrag")
                    if (refreshLayout != null) {
                        // Stops load-more once the list holds every record, e.g. with total 23 and
                        // 10 per page the list reaches 23 after the third page.
                        if (pages[0].datas.size >=  info.total) {
                            refreshLayout!!.finishLoadMoreWithNoMoreData()
                        } else {
                            refreshLayout?.finishLoadMore()
                        }
                    }
                } else {
                    // A refresh replaces the contents in place rather than swapping the list,
                    // because the page fragment renders this same list object.
                    pages[0].datas.clear()
                    pages[0].datas.addAll(info.records.map { item ->
                        ArticleRecord(false,
                            item.top == 1,
                            item.toArticleDetails(),
                            item.shareCount,
                            item.scanCount
                        )
                    })
                    adapter.notifyPageChanged(0)
                    logMessage("commonArticleRecords mList[0].datas.size = ${pages[0].datas.size}, page.total = ${info.total}", "ArticlePageFrag")
                    if (refreshLayout != null) {
                        // Re-enables load-more that an earlier append may have turned off with
                        // finishLoadMoreWithNoMoreData.
                        refreshLayout!!.resetNoMoreData()
                        refreshLayout?.finishRefresh()
                    }
                }
            }
        }
        viewModel.companyArticles.observe(viewLifecycleOwner) { res ->
            res.data?.let { info ->
                loadingDialog?.dismiss()
                params.currPage = info.current
                if (params.isAppend) {
                    // Company records pass true as the first flag and convert scanCustomerCount to
                    // Long.
                    pages[1].datas.addAll(info.records.map { item ->
                        ArticleRecord(true,
                            item.top == 1,
                            item.toArticleDetails(),
                            item.shareCount,
                            item.scanCustomerCount.toLong()
                        )
                    })
                    adapter.notifyPageChanged(1)
                    logMessage("companyArticleRecords mList[1].datas.size = ${pages[1].datas.size}, page.total = ${info.total}", "ArticlePageFrag")
                    if (refreshLayout != null) {
                        if (pages[1].datas.size >=  info.total) {
                            refreshLayout!!.finishLoadMoreWithNoMoreData()
                        } else {
                            refreshLayout?.finishLoadMore()
                        }
                    }
                } else {
                    pages[1].datas.clear()
                    pages[1].datas.addAll(info.records.map { item ->
                        ArticleRecord(true,
                            item.top == 1,
                            item.toArticleDetails(),
                            item.shareCount,
                            item.scanCustomerCount.toLong()
                        )
                    })
                    adapter.notifyPageChanged(1)
                    logMessage("companyArticleRecords mList[1].datas.size = ${pages[1].datas.size}, page.total = ${info.total}", "ArticlePageFrag")
                    if (refreshLayout != null) {
                        refreshLayout!!.resetNoMoreData()
                        refreshLayout?.finishRefresh()
                    }
                }
            }
        }
        viewModel.myArticles.observe(viewLifecycleOwner) { res ->
            res.data?.let { info ->
                loadingDialog?.dismiss()
                params.currPage = info.current
                if (params.isAppend) {
                    // My-article records pass false as the first flag and use scanCustomerCount.
                    pages[2].datas.addAll(info.records.map { item ->
                        ArticleRecord(false,
                            item.top == 1,
                            item.toArticleDetails(),
                            item.shareCount,
                            item.scanCustomerCount.toLong()
                        )
                    })
                    adapter.notifyPageChanged(2)
                    logMessage("myArticleRecords mList[2].datas.size = ${pages[2].datas.size}, page.total = ${info.total}", "ArticlePageFrag")
                    if (refreshLayout != null) {
                        if (pages[2].datas.size >=  info.total) {
                            refreshLayout!!.finishLoadMoreWithNoMoreData()
                        } else {
                            refreshLayout?.finishLoadMore()
                        }
                    }
                } else {
                    pages[2].datas.clear()
                    pages[2].datas.addAll(info.records.map { item ->
                        ArticleRecord(false,
                            item.top == 1,
                            item.toArticleDetails(),
                            item.shareCount,
                            item.scanCustomerCount.toLong()
                        )
                    })
                    adapter.notifyPageChanged(2)
                    logMessage("myArticleRecords mList[2].datas.size = ${pages[2].datas.size}, page.total = ${info.total}", "ArticlePageFrag")
                    if (refreshLayout != null) {
                        refreshLayout!!.resetNoMoreData()
                        refreshLayout?.finishRefresh()
                    }
                }
            }
        }
        // Tag results rebuild the common-tag strip, which in turn selects a tag and starts the
        // first article load.
        viewModel.tags.observe(viewLifecycleOwner) { res ->
            res.data?.let { tags ->
                setupCommonTags(tags.toMutableList())
            }
        }
        viewModel.errorData.observe(viewLifecycleOwner) { res ->
            res.data?.let { pair ->
                loadingDialog?.dismiss()
                // Only a failed append rolls back: with lastParams.currPage 2, a failed request
                // for page 3 sets currPage back to 2, so the next load-more retries page 3.
                lastParams?.let { if (it.isAppend) params.currPage = it.currPage }
                lastParams = null
                // Both finish calls are made because the failed request could have been either
                // kind; false marks them as unsuccessful.
                refreshLayout?.finishRefresh(false)
                refreshLayout?.finishLoadMore(false)
                showErrorToast(pair.second, requireContext())
            }
        }
        // Issued after every observer is registered; it is the only load this method starts.
        viewModel.loadCommonTags()
    }

    /**
     * Builds the three pages, the pager adapter and the tab wiring. Must run before
     * observeViewModel, because the observers index pages and call the lateinit adapter.
     */
    private fun setupViewPager(view: View) {
        logMessage("setupViewPager", "ArticlePageFrag")
        viewPager = view.findViewById(R.id.vp2_content)
        refreshLayout = view.findViewById(R.id.srl_page)
        pages.clear()
        pages.add(RecordPageAdapter.Page(0, mutableListOf()))
        pages.add(RecordPageAdapter.Page(1, mutableListOf()))
        pages.add(RecordPageAdapter.Page(2, mutableListOf()))
        adapter = RecordPageAdapter(this, pages)
        // Share actions from a page go to shareArticle; the page type is not used.
        adapter.shareListener = { type,record->
            logMessage("onShareAction record = $record", "ArticlePageFrag")
            shareArticle(record.details)
        }

        // View actions pass the page type, which viewArticle maps to an article type.
        adapter.viewListener = { type,record ->
            logMessage("onViewArticleAction record = $record\"", "ArticlePageFrag")
            viewArticle(type, record.details)
        }
        refreshLayout?.setOnRefreshListener(this)
        refreshLayout?.setOnLoadMoreListener(this)
        viewPager?.adapter = adapter
        // Swiping is off, so pages change through the main tabs and the listener below.
        viewPager?.isUserInputEnabled = false

        refreshLayout?.setEnableLoadMore(true)

        // The mediator creates one tab per page and keeps tab and pager selection in step.
        tabMediator = TabLayoutMediator(requireView().findViewById(R.id.tabLayoutMain), viewPager!!) { tab, position ->
            setTabTitle(tab, position)
        }.also { it.attach() }

        // Added after attach, so the selection made while the mediator fills the tabs does not
        // reach it; later selections change params.type and refresh.
        requireView().findViewById<TabLayout>(R.id.tabLayoutMain).addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The tag strip is visible for type 0 only; any other type leaves params unchanged
                // and sends no request.
                when (pages[tab.position].type) {
                    0 -> {
                        requireView().findViewById<TabLayout>(R.id.tl_common_tabs).visibility = View.VISIBLE
                        params.type = 0
                    }
                    1 -> {
                        requireView().findViewById<TabLayout>(R.id.tl_common_tabs).visibility = View.GONE
                        params.type = 1
                    }
                    2 -> {
                        requireView().findViewById<TabLayout>(R.id.tl_common_tabs).visibility = View.GONE
                        params.type = 2
                    }
                    else -> return
                }
                params.currPage = 1
                refreshArticles(true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }

        })
    }

    /**
     * Titles follow the page type, not the position, and a tab for an unknown type gets no text.
     */
    private fun setTabTitle(tab: TabLayout.Tab, position: Int) {
        when (pages[position].type) {
            0 -> tab.text = "公共文库"
            1 -> tab.text = "企业文库"
            2 -> tab.text = "我的文章"
        }
    }

    private fun showPopupMenu() {
        CreateActionPopup(requireContext()).apply {
            setOnOriginalSelected(ArticleCreateActionLauncher)
            setOnReprintSelected(EmptyArticleAction)
            showAsDropDown(requireView().findViewById(R.id.iv_more))
        }
    }

    /**
     * Shows at most one loading dialog: while one is showing, the call is ignored, message
     * included. While visible, the dialog styles the status and navigation bars; on hide it
     * releases that styling and clears loadingDialog, so the next call builds a new one.
     */
    private fun showLoading(msg: String, canCancel: Boolean = false) {
        if (loadingDialog?.isShowing == true) {
            return
        }
        loadingDialog = LoadingDialog(requireContext(), canCancel)
        loadingDialog?.apply {
            setLoadingTitleText(msg)
            setCancelable(false)
            setAppBarListeners(onAppBarShow = {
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
            }, onAppBarHide = {
                this@ArticlePageFragment.destroyImmersionBar(loadingDialog!!)
                loadingDialog = null
            })
            show()
        }
    }

    /**
     * Each call builds a new share type dialog with the same bar styling as the loading dialog;
     * its result handler is ChatSelectionLogger.
     */
    internal fun shareArticle(details: ArticleDetails) {
        ShareTypeDialog(requireContext()).apply {
            setOnResult(ChatSelectionLogger)
            setAppBarListeners(
                onAppBarShow = {
                    activity?.let {
                        ImmersionBar.with(it, this).apply {
                            statusBarColor(R.color.colorPrimaryDark)
                            navigationBarColor(R.color.colorSnack)
                            statusBarDarkFont(true)
                            fitsSystemWindows(true)
                            init()
                        }
                    }
                },
                onAppBarHide = {
                    this@ArticlePageFragment.destroyImmersionBar(this)
                })
            show()
        }

    }

    /**
     * Navigates to the detail screen with the id as a string; page type 0 becomes article type 5
     * and any other type becomes 1. The navigation is posted through viewPager, so nothing happens
     * once the view is destroyed and viewPager is null.
     */
    internal fun viewArticle(type: Int, details: ArticleDetails) {
        viewPager?.post {
            val action = ArticlePageDirections.toArticleDetails(details.id.toString())
            action.setArticleType(if (type == 0) 5 else 1)
            findNavController().navigate(action)
        }
    }

    /**
     * Posted through viewPager like viewArticle, so it does nothing when viewPager is null.
     */
    private fun openDraftList() {
        viewPager?.post {
            findNavController().navigate(ArticlePageDirections.toArticleDraftList())
        }
    }

    /**
     * setupListeners runs setupViewPager before observeViewModel, the order the observers depend
     * on; the toolbar's back button pops the back stack.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar))
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { findNavController().popBackStack() }
        setupListeners(view)
        observeViewModel()
    }

    private fun setupListeners(view: View) {
        requireView().findViewById<View>(R.id.iv_more).setOnClickListener { showPopupMenu() }
        requireView().findViewById<TextView>(R.id.tvDraft).setOnClickListener { openDraftList() }
        setupViewPager(view)
    }

    /**
     * A pull refreshes the first page of the current type without a loading dialog; the observer
     * or the error handler ends the refresh animation.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshArticles()
    }

    /**
     * Appends the next page; the observer or the error handler ends the load-more animation.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadArticles(false)
    }

    /**
     * Serves one RecordPageFragment per Page, handing each fragment its Page's own list and
     * routing item actions back with the page type. Weak references let notifyPageChanged reach a
     * live page fragment without keeping destroyed ones alive.
     */
    class RecordPageAdapter(fragment: ArticlePageFragment, internal val mList: MutableList<Page>):FragmentStateAdapter(fragment) {
        private val fragmentRefs = SparseArray<WeakReference<RecordPageFragment>>()
        // 页面 id 每个适配器各不相同：界面重建时恢复的旧页面(无数据、无回调)不再被认领，由适配器移除后经 createFragment 重新创建
        private val idBase = System.nanoTime()
        override fun getItemId(position: Int): Long = idBase + position
        /**
         * With three pages, only idBase, idBase + 1 and idBase + 2 are accepted.
         */
        override fun containsItem(itemId: Long): Boolean = itemId - idBase in 0 until mList.size
        /**
         * Redraws the fragment created for the position if it is still referenced; otherwise
         * nothing happens, and a fragment created later reads the already updated list.
         */
        fun notifyPageChanged(position: Int) {
            logMessage("notifyDataSetChange(position: $position)", "RecordPageFrag")
            fragmentRefs[position]?.get()?.requestInvalid()
        }
        /**
         * Invoked with the position, not the page type.
         */
        var refreshListener: ((pageType: Int)->Unit)?=null
        var loadMoreListener: ((pageType: Int)->Unit)?=null
        /**
         * Receives the page type and the record acted on.
         */
        var shareListener: ((Int,ArticleRecord)->Unit)?=null
        var viewListener: ((Int,ArticleRecord)->Unit)?=null
        override fun getItemCount(): Int {
            return mList.size
        }

        /**
         * The fragment receives mList[position].datas itself, so the observers' changes to that
         * list are what the page shows. The record adapter's share listener ends in shareListener
         * and its item-click listener in viewListener, through setItemClickListener and
         * setItemLongClickListener.
         */
        override fun createFragment(position: Int): Fragment {
            logMessage("createFragment", "RecordPageAdapter")
            return RecordPageFragment(mList[position].datas).apply {
                setLoadMoreListener {
                    loadMoreListener?.invoke(position)
                }
                setRefreshListener {
                    refreshListener?.invoke(position)
                }
                setItemClickListener { item ->
                    shareListener?.invoke(mList[position].type, item)
                }
                setItemLongClickListener { item ->
                    viewListener?.invoke(mList[position].type, item)
                }
            }.also {
                // Replaces any earlier reference for this position, so notifyPageChanged reaches
                // the newest fragment.
                fragmentRefs.put(position, WeakReference(it))
            }
        }

        /**
         * type selects the loader and the tab title; datas is the list the page fragment renders.
         */
        data class Page(val type: Int, val datas: MutableList<ArticleRecord>) {
            companion object
        }

    }

    /**
     * A RecyclerView page that renders the list it was constructed with. Callbacks may be set
     * before its view exists; they are stored and handed to the ArticleRecordAdapter when
     * onViewCreated builds it.
     */
    class RecordPageFragment(private val datas: MutableList<ArticleRecord> = mutableListOf()):Fragment(),
        OnRefreshListener,
        OnLoadMoreListener {
        private var recyclerView: RecyclerView? = null
        private var adapter: ArticleRecordAdapter? = null

        // 保存依赖的 Lambda 引用
        private var refreshCallback: (() -> Unit)? = null
        private var loadMoreCallback: (() -> Unit)? = null
        private var itemClickCallback: ((ArticleRecord) -> Unit)? = null
        private var itemLongClickCallback: ((ArticleRecord) -> Unit)? = null

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            logMessage("onCreateView", "RecordPageFrag")
            return RecyclerView(inflater.context).apply {
                overScrollMode = View.OVER_SCROLL_NEVER

            }
        }

        /**
         * The click callbacks are kept so that a recreated view can wire them again in
         * onViewCreated; the refresh and load-more callbacks are cleared.
         */
        override fun onDestroyView() {
            logMessage("onDestroyView", "RecordPageFrag")
            recyclerView = null
            adapter?.setShareListener(null) // 清理 Adapter 的监听器
            adapter?.setItemClickListener(null)
            adapter = null
            refreshCallback = null
            loadMoreCallback = null
            super.onDestroyView()
        }

        /**
         * adapter is null before the view is created and after it is destroyed, and then the call
         * does nothing.
         */
        fun requestInvalid() {
            logMessage("requestInvalid mRecyclerView = $recyclerView", "RecordPageFrag")
            adapter?.notifyDataSetChanged()
        }

        /**
         * Becomes the record adapter's share listener, applied at once if the view already exists.
         */
        fun setItemClickListener(callback: (ArticleRecord) -> Unit) {
            itemClickCallback = callback
            adapter?.setShareListener(callback)
        }

        /**
         * Becomes the record adapter's item-click listener, applied at once if the view already
         * exists.
         */
        fun setItemLongClickListener(callback: (ArticleRecord) -> Unit) {
            itemLongClickCallback = callback
            adapter?.setItemClickListener(callback)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            logMessage("onViewCreated", "RecordPageFrag")
            super.onViewCreated(view, savedInstanceState)
            // The cast holds because onCreateView returns a RecyclerView as the root view.
            recyclerView = (view as RecyclerView).apply {
                layoutManager = ArticlePageFragmentRecordPageFragmentOnViewCreatedClosure(requireContext())
                itemAnimator = DefaultItemAnimator()
            }
            // A new record adapter for each view over the same list, given whichever click
            // callbacks were stored earlier.
            adapter = ArticleRecordAdapter(datas).apply{
                setShareListener(itemClickCallback)
                setItemClickListener(itemLongClickCallback)
            }
            recyclerView?.adapter = adapter
        }

        fun setLoadMoreListener(callback: () -> Unit) {
            loadMoreCallback = callback
        }

        fun setRefreshListener(callback: () -> Unit) {
            refreshCallback = callback

        }

        /**
         * Forwards to the stored callback and does nothing once onDestroyView has cleared it.
         */
        override fun onRefresh(refreshLayout: RefreshLayout) {
            logMessage("onRefresh", "RecordPageFrag")
            refreshCallback?.invoke()
        }

        /**
         * Forwards to the stored callback and does nothing once onDestroyView has cleared it.
         */
        override fun onLoadMore(refreshLayout: RefreshLayout) {
            logMessage("onLoadMore", "RecordPageFrag")
            loadMoreCallback?.invoke()
        }
    }
}
