/*
 * Final publish step for an article being edited: shows its title and cover, lets the user replace
 * the cover, and publishes. A new cover runs through a chain: the system picker, compression on
 * the IO dispatcher, a direct OSS upload, saveCoverImage on the view model, then a reload of the
 * editing article, which redraws the cover. Publishing and the continue-after-sensitive-words path
 * both report back through the publishResult observer, which closes the activity on success. A
 * single loading dialog spans each async step and is dismissed by whichever observer or failure
 * branch ends it.
 */
package com.fenlenex.hxxfapp.ui.article

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import app.article.vm.ArticleDetailsViewModel
import app.attributes.logDebug
import app.attributes.showErrorToast
import app.push.click.ToolbarFragment
import app.ui.dialog.ErrorDialog
import app.ui.dialog.LoadingDialog
import app.ui.dialog.WarningDialog
import app.upload.OssUploader
import app.util.AppStorage
import app.util.BitmapUtil
import com.bumptech.glide.Glide
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.MultiUploadResult
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * 发布文章:选择封面,发布;含敏感词时可修改或继续发布
 */
class ArticlePublishFragment : ToolbarFragment() {

    private val detailsViewModel by activityViewModels<ArticleDetailsViewModel>()
    /**
     * At most one dialog is live at a time. showLoading reuses it while it is showing.
     */
    private var loadingDialog: LoadingDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_article_publish, container, false)
    }

    override fun getToolbar(): Toolbar = requireView().findViewById(R.id.tb_toolbar)

    override fun getMenuResId(): Int = R.menu.menu_publish

    override fun onMenuClick() {
        publish()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.iv_cover).setOnClickListener { pickCover() }
        // peekContent does not consume the event, so every emission redraws the title and cover,
        // including the reload after a cover save.
        detailsViewModel.editingArticle.observe(viewLifecycleOwner) { res ->
            val article = res.peekContent()
            view.findViewById<TextView>(R.id.tv_title).text = article.title
            // A blank cover URL skips Glide and leaves the layout's own image in place.
            if (!article.coverImg.isNullOrBlank()) {
                Glide.with(this).load(article.coverImg).placeholder(R.drawable.ic_img_default)
                    .into(view.findViewById<ImageView>(R.id.iv_cover))
            }
        }
        detailsViewModel.coverSaveResult.observe(viewLifecycleOwner) { res ->
            val result = res.getContentIfNotHandled() ?: return@observe
            loadingDialog?.dismiss()
            // On success the article is fetched again, so the editingArticle observer shows the
            // new cover.
            if (result.isSuccess) detailsViewModel.getEditingArticle() else showErrorToast(result.message, requireContext())
        }
        detailsViewModel.publishResult.observe(viewLifecycleOwner) { res ->
            val result = res.getContentIfNotHandled() ?: return@observe
            loadingDialog?.dismiss()
            logDebug("publishResult = $result", "ArticlePublishFrag")
            // 0 means published: the server message is shown and the activity finishes with
            // RESULT_OK. 1 means sensitive words were found, and second holds the article code. 3
            // and 4 are session errors. Anything else is shown as a toast.
            when (result.first) {
                0 -> {
                    showErrorToast(result.second, requireContext())
                    requireActivity().setResult(Activity.RESULT_OK, ArticleEditActivity.createResultIntent(0, "200", true))
                    requireActivity().finish()
                }
                1 -> showSensitiveDialog(result.second)
                3 -> showConfirmDialog("登录状态已失效", "您的登录状态已失效，请重新登录！", "401")
                4 -> showConfirmDialog("温馨提示", "你已退出该企业 请切换到个人版", "511")
                else -> showErrorToast(result.second, requireContext())
            }
        }
        detailsViewModel.getEditingArticle()
    }

    /**
     * Reads the current value without consuming it. If no article has loaded yet, the null
     * coverImg also counts as missing and blocks publishing.
     */
    private fun publish() {
        val article = detailsViewModel.editingArticle.value?.peekContent()
        if (article?.coverImg.isNullOrBlank()) {
            showErrorToast("请选择文章封面", requireContext())
            return
        }
        showLoading("发布中")
        // The loading dialog opened here is dismissed only by the publishResult observer.
        detailsViewModel.commitCurrEdit(true)
    }

    /** 含敏感词(1104):服务器退回文章 code,可返回修改或继续发布(提交人工审核) */
    private fun showSensitiveDialog(articleCode: String) {
        WarningDialog(requireContext()).apply {
            setMessage("文章包含敏感词，继续发布将提交人工审核")
            // Cancelling leaves the article unpublished. Confirming resubmits with the
            // server-supplied code and shows loading until a result arrives.
            setConfirmAction("继续发布") {
                showLoading("发布中")
                detailsViewModel.continuePublish(articleCode)
            }
            show()
        }
    }

    private fun pickCover() {
        startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_COVER)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes go to the superclass unchanged.
        if (requestCode != REQUEST_COVER) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        // A missing URI or a non-OK result returns before any loading dialog opens, so nothing
        // needs dismissing.
        val uri = data?.data ?: return
        if (resultCode != Activity.RESULT_OK) return
        showLoading("上传中")
        // The application context is captured because the toasts below can run after the fragment
        // detaches, when requireContext would throw.
        val context = requireContext().applicationContext
        GlobalScope.launch(Dispatchers.IO) {
            // Any compression failure becomes null and is reported as an image-processing failure
            // on the main thread.
            val file = try {
                File(BitmapUtil.compressUriToFile(uri, AppStorage.getUploadDir(context), context))
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if (file == null) {
                withContext(Dispatchers.Main) {
                    loadingDialog?.dismiss()
                    showErrorToast("图片处理失败", context)
                }
                return@launch
            }
            // The upload callback's JSON is parsed here, and UI work is moved to the main
            // dispatcher.
            OssUploader.uploadDirect(arrayOf(file), "Image") { json ->
                val result = Gson().fromJson(json, MultiUploadResult::class.java)
                GlobalScope.launch(Dispatchers.Main) {
                    // A null parse, a code other than 200 or an empty URL list all count as upload
                    // failure.
                    if (result == null || result.code != 200 || result.data.isEmpty()) {
                        loadingDialog?.dismiss()
                        showErrorToast("上传失败", context)
                    } else {
                        // Only the first URL is used. The loading dialog stays up until
                        // coverSaveResult arrives.
                        detailsViewModel.saveCoverImage(result.data[0])
                    }
                }
            }
        }
    }

    /**
     * If a dialog is already showing, the call returns without changing its title, so overlapping
     * steps never stack dialogs.
     */
    private fun showLoading(text: String) {
        if (loadingDialog?.isShowing == true) return
        loadingDialog = LoadingDialog(requireContext()).apply {
            setLoadingTitleText(text)
            setCancelable(false)
            show()
        }
    }

    /**
     * Not cancellable. Confirming ends the host activity with RESULT_CANCELED and a result intent
     * carrying the session code.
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

    companion object {
        private const val REQUEST_COVER = 60011
    }
}
