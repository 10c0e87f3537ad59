/*
 * Previews the article being edited in a WebView that loads a bundled HTML page, and its menu item
 * moves on to the publish screen. onViewCreated sets up the toolbar, binds the WebView to a JS
 * bridge, then starts observing. Each editingArticle emission is serialized with Gson and passed
 * into the page through editOriPreview. Both view models are activity-scoped, so their state is
 * shared with other fragments of the same activity. The WebView and bridge references exist only
 * from initWebView until onDestroyView tears them down.
 */
package com.fenlenex.hxxfapp.ui.article

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import app.attributes.Resource
import app.article.common.ArticlePreviewDirections
import app.article.vm.ArticleDetailsViewModel
import app.article.vm.ParagraphEditViewModel
import app.push.click.ToolbarFragment
import f.k.a.p.webview.WebViewHolder
import f.k.a.p.webview.WebViewListener
import app.webview.client.bind
import com.google.gson.Gson
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.ArticleDetails
import com.fenlenex.hxxfapp.wedgit.webview.origin.ActionCancelableWebView
import com.tencent.bugly.crashreport.CrashReport

class ArticlePreviewFragment : ToolbarFragment() {

    val detailsViewModel by activityViewModels<ArticleDetailsViewModel>()
    val previewViewModel by activityViewModels<ParagraphEditViewModel>()

    /**
     * Set in initWebView and cleared in onDestroyView, so the fragment keeps no reference to a
     * destroyed view.
     */
    private var webView: ActionCancelableWebView? = null
    private var jsBridge: WebViewHolder? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.frag_article_preview, container, false)
    }

    override fun onDestroyView() {
        // 清理WebView资源，避免内存泄漏
        webView?.apply {
            // 1. 完成可能存在的操作模式
            finishActionMode()

            // 2. 移除WebView自身
            (parent as ViewGroup?)?.removeView(this)

            // 3. 清除监听器引用
            onActionMenuCreate = null

            // 4. 释放WebView资源
            stopLoading()
            settings?.javaScriptEnabled = false
            clearHistory()
            clearView()
            removeAllViews()
            destroy()
        }
        webView = null

        // 5. 清理JS桥接引用
        jsBridge = null

        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // Runs before super, so the crash-report scene tag is set before the rest of the screen is
        // built.
        CrashReport.setUserSceneTag(requireContext(), 174276)
        super.onViewCreated(view, savedInstanceState)

        // Toolbar.
        requireView().findViewById<Toolbar>(R.id.tb_toolbar)
            .apply {
                setNavigationOnClickListener { navigateBack(it) }
            }

        initWebView(view)
        observeViewModels()
    }

    private fun navigateBack(it: View) {
        findNavController().navigateUp()
    }

    override fun getMenuResId(): Int {
        return R.menu.menu_next
    }

    /**
     * The menu comes from getMenuResId, and tapping its item navigates straight to publishing.
     */
    override fun onMenuClick() {
        navigateToPublish()
    }

    override fun getToolbar(): Toolbar {
        return requireView().findViewById(R.id.tb_toolbar)
    }

    fun initWebView(view: View) {
        // WebView with JS preview.
        webView = view.findViewById(R.id.webview)

        // Upward event and data callback.
        val webViewCallback = ArticlePreviewWebCallback(detailsViewModel)
        // The !! throws if the layout has no R.id.webview. The bridge returned by bind is wrapped
        // by WebViewHolder, and all later page calls go through that wrapper.
        val bridge = webView!!.bind(webViewCallback)
        jsBridge = WebViewHolder(bridge).apply {
            attach(requireActivity())
        }

        // JS preview.
        jsBridge?.loadUrl("file:///android_asset/articleEdit/index.html#/ArticleDetail")
    }

    fun observeViewModels() {
        // Set article to web view.
        detailsViewModel.editingArticle.observe(viewLifecycleOwner) {
            renderArticleDetails(it)
        }

        detailsViewModel.coverSaveResult.observe(viewLifecycleOwner) {
            acknowledgeResult(it)
        }

        // Called once per view creation, after both observers are registered.
        previewViewModel.cancelEditingParagraph()
    }

    fun navigateToPublish() {
        val dir = ArticlePreviewDirections.toArticlePublishFragment()
        findNavController().navigate(dir)
    }

    // 嵌套类，不持有外部Fragment引用
    class ArticlePreviewWebCallback(
        private val articleDetailsViewModel: ArticleDetailsViewModel
    ) : WebViewListener {
        override fun onLoaded() {}

        override fun onProgress(progress: Int) {
            super.onProgress(progress)
        }

        override fun shouldOverrideUrl(url: String?): Boolean {
            return false
        }

        override fun onTitleChanged(title: String?) {
            // Each page title change calls getEditingArticle. Only the fragment's editingArticle
            // observer pushes data into the page.
            articleDetailsViewModel.getEditingArticle()
        }
    }

    private fun renderArticleDetails(resource: Resource<ArticleDetails>) {
        // consume runs even when data is null, so an empty resource is still consumed.
        resource.consume()
        resource.data?.let { data ->
            val gson = Gson()
            // Only these four fields reach the page. A null content becomes an empty string, so
            // the content value is always a string.
            val map = mapOf<String, Any>(
                "title" to data.title,
                "resourceInfo" to data.resourceInfo,
                "createTime" to data.createTime,
                "content" to (data.content ?: "")
            )
            val jsonStr = gson.toJson(map)
            // Example: title "A" with null content gives
            // editOriPreview({"title":"A",...,"content":""}), with the JSON inlined as a JS object
            // literal.
            jsBridge?.evaluateJavascript("javascript:editOriPreview($jsonStr)")
        }
    }

    /**
     * The cover save result is only consumed here, and nothing is shown.
     */
    private fun acknowledgeResult(resource: Resource<*>) {
        resource.consume()
    }
}
