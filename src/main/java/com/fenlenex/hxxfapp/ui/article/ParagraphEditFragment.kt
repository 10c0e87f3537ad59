/*
 * Edits one article paragraph in a local web-based rich-text editor. A WebView loads the bundled
 * editor page and talks to it through EditorJsBridge. The paragraph's content arrives from
 * ParagraphEditViewModel, and it is pushed into the page only once both the content and the page
 * are ready, whichever comes second. Completing reads the edited content back from JavaScript and
 * hands it to the view model before navigating up. The selection menu's paste item is replaced so
 * that paste inserts the clipboard result the view model supplies.
 */
package com.fenlenex.hxxfapp.ui.article

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import app.article.common.EditorCallback
import app.article.common.EditorJsBridge
import app.article.common.unescapeJson
import app.article.vm.ParagraphEditViewModel
import app.attributes.logDebug
import app.push.click.ToolbarFragment
import app.webview.client.bind
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.CopyHtmlResult
import com.fenlenex.hxxfapp.wedgit.webview.origin.ActionCancelableWebView
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import f.k.a.p.webview.WebViewHolder
import f.k.a.p.webview.WebViewListener

/**
 * 段落编辑:富文本编辑器(articleEdit 页面),粘贴时插入剪贴板中简化过的 HTML
 */
class ParagraphEditFragment : ToolbarFragment(), EditorCallback {

    private val editViewModel by activityViewModels<ParagraphEditViewModel>()

    private var webView: ActionCancelableWebView? = null
    private var jsBridge: WebViewHolder? = null
    /**
     * The Boolean and Int are passed back unchanged on completion. The String is the content shown
     * in the editor.
     */
    private var editing: Triple<Boolean, Int, String>? = null
    /**
     * Set when the page reports a title, which this screen treats as the signal that the editor is
     * ready.
     */
    private var pageLoaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_paragraph_edit, container, false)
    }

    override fun getToolbar(): Toolbar = requireView().findViewById(R.id.tb_toolbar)

    override fun getMenuResId(): Int = R.menu.menu_complete

    override fun onMenuClick() {
        // evaluateJavascript returns a JSON-encoded value, so "\"<p>a</p>\"" becomes <p>a</p>
        // after unescaping and quote removal, and a JS null ("null") becomes an empty string.
        jsBridge?.evaluateJavascript(EditorJsBridge.paragraphCompletionScript()) { result ->
            val content = result?.unescapeJson()?.removeSurrounding("\"").takeUnless { it == "null" } ?: ""
            logDebug("paragraphCompletion content = $content", TAG)
            // Without an editing state nothing is saved and the screen stays open.
            val current = editing ?: return@evaluateJavascript
            editViewModel.changeEditingParagraph(current.first, current.second, content)
            findNavController().navigateUp()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView = view.findViewById<ActionCancelableWebView>(R.id.webview).apply {
            handleActionMode = true
            onActionMenuCreate = { menu, _ -> addPasteItem(menu) }
        }
        jsBridge = WebViewHolder(webView!!.bind(object : WebViewListener {
            override fun onLoaded() {}

            override fun shouldOverrideUrl(url: String?): Boolean = false

            // Either this callback or the editingState observer may arrive last. Each one calls
            // showEditingContent, which proceeds only when both are ready.
            override fun onTitleChanged(title: String?) {
                pageLoaded = true
                showEditingContent()
            }
        })).apply {
            attach(requireActivity())
            // Registered as "android" so the editor page can call the EditorCallback methods
            // below.
            addJsInterface(EditorJsBridge(this@ParagraphEditFragment), "android")
            loadUrl("file:///android_asset/articleEdit/index.html#/ParagraphEdit")
        }

        editViewModel.editingState.observe(viewLifecycleOwner) { res ->
            editing = res.getContentIfNotHandled() ?: return@observe
            showEditingContent()
        }
        editViewModel.copyResultData.observe(viewLifecycleOwner) { res ->
            res.getContentIfNotHandled()?.let { paste(it) }
        }
        editViewModel.getEditingParagraph()
    }

    private fun showEditingContent() {
        val content = editing?.third ?: return
        if (!pageLoaded) return
        // JsonPrimitive turns the content into a quoted, escaped JS string literal, so a"b becomes
        // "a\"b" and quotes or newlines cannot break the script.
        jsBridge?.evaluateJavascript(EditorJsBridge.editParagraphScript(JsonPrimitive(content).toString()))
    }

    /** 编辑器长按菜单中的"粘贴":取 MainActivity 缓存的剪贴板 HTML */
    private fun addPasteItem(menu: Menu) {
        // The system paste item is removed and re-added under the same id, so only this handler
        // runs.
        menu.removeItem(android.R.id.paste)
        menu.add(Menu.NONE, android.R.id.paste, 0, "粘贴").setOnMenuItemClickListener {
            // The result comes back through copyResultData, which calls paste.
            editViewModel.getCopyResult()
            webView?.finishActionMode()
            true
        }
    }

    private fun paste(copy: CopyHtmlResult) {
        // A successful parse inserts an element, defaulting to a span tag with empty content.
        // Otherwise only the plain text is inserted, wrapped as a {"plainText": …} JSON object.
        val script = if (copy.parseState == CopyHtmlResult.PARSE_STATE_SUCCESS) {
            EditorJsBridge.insertElementScript(copy.parseTagName ?: "span", copy.parseResult ?: "")
        } else {
            EditorJsBridge.insertTextScript(JsonObject().apply { addProperty("plainText", copy.plainText) }.toString())
        }
        jsBridge?.evaluateJavascript(script)
    }

    override fun onParagraphLengthChanged(length: String) {
        // JavaScript interface calls arrive on a WebView background thread, so the view update is
        // posted to the UI thread.
        view?.post { view?.findViewById<TextView>(R.id.tv_length)?.text = "$length 字" }
    }

    override fun onTextSelected(text: String) {
        logDebug("onTextSelected text = $text", TAG)
    }

    override fun onDestroyView() {
        // The menu callback is cleared before the WebView is destroyed so that it stops referring
        // to this fragment, and both references are dropped with the view.
        webView?.onActionMenuCreate = null
        webView?.destroy()
        webView = null
        jsBridge = null
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "ParagraphEditFrag"
    }
}
