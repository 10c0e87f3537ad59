/*
 * Takes a public-account article link, typed in, passed as a navigation argument or offered from
 * the clipboard, and asks the shared ArticleDetailsViewModel to parse it. The reParseResult
 * observer then either goes on to the publish screen or handles errors. Every resume checks the
 * clipboard for a link, but only while the URL field is empty. A non-cancellable loading dialog
 * covers each parse and is dismissed when a result arrives.
 */
package com.fenlenex.hxxfapp.ui.article

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import app.article.common.ArticleReprintFragmentArgs
import app.article.common.ArticleReprintFragmentDirections
import app.article.vm.ArticleDetailsViewModel
import app.attributes.logDebug
import app.attributes.showErrorToast
import app.push.click.ConnectionSensitiveFragment
import app.ui.dialog.ErrorDialog
import app.ui.dialog.LoadingDialog
import app.ui.dialog.ReprintDetectedDialog
import com.fenlenex.hxxfapp.R

/**
 * 转载文章:输入(或从剪贴板识别)公众号文章链接,解析后去发布
 */
class ArticleReprintFragment : ConnectionSensitiveFragment() {

    /**
     * Activity-scoped, so the publish screen this one navigates to reads the same parsed article.
     */
    private val detailsViewModel by activityViewModels<ArticleDetailsViewModel>()
    private var loadingDialog: LoadingDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_article_reprint, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { requireActivity().onBackPressed() }
        val urlEdit = view.findViewById<EditText>(R.id.et_url)
        // Prefills the field only when arguments exist and carry a non-null reprintUrl.
        arguments?.let { ArticleReprintFragmentArgs.fromBundle(it).reprintUrl }?.let { urlEdit.setText(it) }
        view.findViewById<View>(R.id.btn_parse).setOnClickListener { parse(urlEdit.text.toString().trim()) }

        detailsViewModel.reParseResult.observe(viewLifecycleOwner) { res ->
            val result = res.getContentIfNotHandled() ?: return@observe
            loadingDialog?.dismiss()
            logDebug("reParseResult = $result", "ArticleReprintFrag")
            // 0 means parsed, so the flow moves to publishing. 3 and 4 are session errors that end
            // the activity. Other codes show the server message.
            when (result.first) {
                0 -> findNavController().navigate(ArticleReprintFragmentDirections.toArticlePublishFragment())
                3 -> showConfirmDialog("登录状态已失效", "您的登录状态已失效，请重新登录！", "401")
                4 -> showConfirmDialog("温馨提示", "你已退出该企业 请切换到个人版", "511")
                else -> showErrorToast(result.second, requireContext())
            }
        }
    }

    /**
     * Runs on every resume, so a link copied in another app is offered on return. A non-empty
     * field suppresses the offer.
     */
    override fun onResume() {
        super.onResume()
        val urlEdit = view?.findViewById<EditText>(R.id.et_url) ?: return
        if (urlEdit.text.isNotBlank()) return
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Takes the first clip item's text, trimmed. An empty clipboard, no items or non-text
        // content all end here.
        val text = clipboard.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.text?.toString()?.trim() ?: return
        if (!text.startsWith("http", true)) return
        ReprintDetectedDialog(requireContext()).apply {
            message = text
            setOnConfirm {
                // The field is filled first so that it is non-empty, which stops the next resume
                // from offering the same link again.
                urlEdit.setText(text)
                parse(text)
            }
            show()
        }
    }

    /**
     * Blank input only shows a toast. Otherwise an existing loading dialog is reused, and the
     * outcome arrives through reParseResult.
     */
    private fun parse(url: String) {
        if (url.isBlank()) {
            showErrorToast("请输入文章链接", requireContext())
            return
        }
        if (loadingDialog?.isShowing != true) {
            loadingDialog = LoadingDialog(requireContext()).apply {
                setLoadingTitleText("解析中")
                setCancelable(false)
                show()
            }
        }
        detailsViewModel.parseReprintArticle(url)
    }

    /**
     * Not cancellable. Confirming returns RESULT_CANCELED with the session code and finishes the
     * host activity.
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
