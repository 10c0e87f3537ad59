/*
 * Drives the article editor. The draft being edited is read from and written back to the paragraph
 * store (store), while server calls for add, update, publish and reprint parsing go through the
 * article repository. Each public method launches a GlobalScope coroutine, so its work is not tied
 * to this ViewModel's lifetime, and it reports back only through one of the LiveData fields. The
 * save methods all read the current draft with getParagraphDetails, change some fields and then
 * call saveParagraphs. commitCurrEdit sends the stored draft to the server, so a local save has to
 * finish before a commit if the commit is to include it. Server outcomes are reduced to a Pair of
 * a numeric code and a message.
 */
package app.article.vm

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.attributes.Resource
import app.attributes.logDebug
import app.attributes.logVerbose
import app.net.error.AppException
import app.repository.ArticleApi
import app.repository.ArticleParagraphApi
import app.repository.ArticleRepository
import app.repository.IArticleRepository
import com.google.gson.Gson
import com.fenlenex.hxxfapp.model.bean.ArticleDetails
import com.fenlenex.hxxfapp.model.bean.ArticleParagraph
import com.fenlenex.hxxfapp.model.bean.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ArticleDetailsViewModel: ViewModel() {
    /**
     * Both dependencies come through the supplier objects at the bottom of this file, passed to
     * lazy(). The repository singletons are therefore fetched on first use, not when the ViewModel
     * is constructed.
     */
    private val store : ArticleParagraphApi by lazy(ArticleEditServiceSupplier)
    private val repository : ArticleApi by lazy(ArticleModelSupplier)

    private val _editingArticle: MutableLiveData<Resource<ArticleDetails>> = MutableLiveData<Resource<ArticleDetails>>()
    val editingArticle: LiveData<Resource<ArticleDetails>> = _editingArticle
    /**
     * Filled by getArticleParagraphs, either with a title entry, the stored paragraphs and one
     * blank trailing entry, or with two blank entries when the draft cannot be read.
     */
    private val _paragraphs: MutableLiveData<Resource<List<ArticleParagraph>>> = MutableLiveData<Resource<List<ArticleParagraph>>>()
    val paragraphs: LiveData<Resource<List<ArticleParagraph>>> = _paragraphs
    val paragraphList: ArrayList<ArticleParagraph> = ArrayList()
    /**
     * Filled by commitCurrEdit(true) and by continuePublish. The Int is a status code: 0 success,
     * 1 sensitive content, 2 general or network failure, 3 server restart or unauthorized, 4
     * company quit. The String is the message to show.
     */
    private val _publishResult: MutableLiveData<Resource<Pair<Int,String>>> = MutableLiveData<Resource<Pair<Int, String>>>()
    val publishResult: LiveData<Resource<Pair<Int,String>>> = _publishResult
    /**
     * Uses the same code scheme as publishResult, but is filled only by commitCurrEdit(false).
     */
    private val _saveResult: MutableLiveData<Resource<Pair<Int,String>>> = MutableLiveData<Resource<Pair<Int, String>>>()
    val saveResult: LiveData<Resource<Pair<Int,String>>> = _saveResult
    /**
     * Shared by saveCoverImage and both saveCurrEdit overloads. The type or action argument is
     * echoed back in SavingEditResult so an observer can tell which save finished.
     */
    private val _coverSaveResult: MutableLiveData<Resource<SavingEditResult>> = MutableLiveData<Resource<SavingEditResult>>()
    val coverSaveResult: LiveData<Resource<SavingEditResult>> = _coverSaveResult
    /**
     * Exposed as reParseResult and filled only by parseReprintArticle, using the same numeric
     * codes as publishResult.
     */
    private val _rePrintResult: MutableLiveData<Resource<Pair<Int,String>>> = MutableLiveData<Resource<Pair<Int, String>>>()
    val reParseResult: LiveData<Resource<Pair<Int,String>>> = _rePrintResult

    /**
     * Set to true by saveCoverImage and the title-only saveCurrEdit before their coroutine starts.
     * It marks that a save was requested, not that it succeeded, and nothing in this class sets it
     * back to false.
     */
    var dirty: Boolean = false
    /**
     *
     * 保存封面
     */
    fun saveCoverImage(coverImg: String,type :Int=0 ) {
        logVerbose("saveCurrEdit", "ArticleDetailsVM")
        dirty = true
        // No dispatcher is given, so this runs on Dispatchers.Default, and results have to go out
        // with postValue.
        GlobalScope.launch {
            // Any result that is not Success is reported as a failed save, because this when uses
            // else rather than matching Result.Error.
            when (val result = store.getParagraphDetails()) {
                is Result.Success -> {
                    val articleInfo = result.data
                    articleInfo.coverImg = coverImg
                    // Writes the whole draft back. Only coverImg differs from what was read, so
                    // every other field keeps its stored value.
                    store.saveParagraphs(articleInfo)
                    _coverSaveResult.postValue(Resource(SavingEditResult(true, "保存成功",type)))
                }
                else -> {
                    _coverSaveResult.postValue(Resource(SavingEditResult(false, "保存失败",type)))
                }
            }
        }
    }

    /**
     *
     * 保存文章标题段编辑
     */
    fun saveCurrEdit(title: String, list: List<ArticleParagraph>,type :Int) {
        logVerbose("saveCurrEdit", "ArticleDetailsVM")
        dirty = true
        // Only the title is changed here, and the list argument is not read. The outcome goes to
        // coverSaveResult with type echoed back.
        GlobalScope.launch(Dispatchers.IO) {
            when (val result = store.getParagraphDetails()) {
                is Result.Success -> {
                    val articleInfo = result.data
                    articleInfo.title = title
                    store.saveParagraphs(articleInfo)
                    _coverSaveResult.postValue(Resource(SavingEditResult(true, "保存成功", type)))
                }
                else -> {
                    _coverSaveResult.postValue(Resource(SavingEditResult(false, "保存失败", type)))
                }
            }
        }
    }

    /**
     *
     * 保存文章正文(段落拼成HTML)
     */
    fun saveCurrEdit(list: List<ArticleParagraph>, title: String, action: Int) {
        // Runs on the main dispatcher, so results are assigned with .value directly instead of
        // postValue.
        GlobalScope.launch(Dispatchers.Main) {
            // 最后一段不拼入正文
            val mapContent = if (list.size > 1) list.subList(0, list.size - 1)
                .map {
                    // Each paragraph becomes one fragment built in a fixed order: text div, then
                    // image, then video. Blank fields are skipped, so an all-blank paragraph
                    // yields an empty string. For a list of 4 paragraphs, indices 0 to 2 are
                    // rendered; a list of 0 or 1 gives empty content.
                    var html = ""
                    if (it.content.isNotBlank()) {
                        // htmlEncode escapes characters such as <, &, and quotes. Text a<b is
                        // therefore stored as a&lt;b, and a URL cannot end the single-quoted src
                        // or poster attribute early.
                        html += "<div class='margin28-btm'>" + TextUtils.htmlEncode(it.content) + "</div>"
                    }
                    if (it.img.isNotBlank()) {
                        html += "<img class='block margin35-btm' src='" + TextUtils.htmlEncode(it.img) + "' />"
                    }
                    // A video is written only when both its URL and its poster image are set. The
                    // == true test treats any other value of videoVertical as horizontal, so the
                    // VerticalScreen class is left off.
                    if (it.video.isNotBlank() && it.videoImage.isNotBlank()) {
                        html +=
                                if (it.videoVertical == true) "<video controls class='block margin35-btm VerticalScreen' preload='auto' src='"
                                else "<video controls class='block margin35-btm' preload='auto' src='"
                        html += TextUtils.htmlEncode(it.video) + "' poster='${TextUtils.htmlEncode(it.videoImage)}'></video>"
                    }
                    return@map html
                } else emptyList()

            // reduce throws on an empty list, which is why the empty case is checked first.
            // Otherwise the fragments are joined in order with no separator.
            val content = if (mapContent.isEmpty()) "" else mapContent.reduce { acc, s -> "$acc$s" }
            // Logs the HTML in pieces of 2700 characters. For example, 6000 characters produce
            // three lines of 2700, 2700 and 600.
            content.chunked(2700).forEach {
                logDebug("saveCurrEdit content = $it", "ArticleDetailsVM")
            }

            // If the draft cannot be read, nothing is saved and the failure is reported with the
            // caller's action.
            store.getParagraphDetails().let {
                if (it !is Result.Success) {
                    _coverSaveResult.value = Resource(SavingEditResult(false, "保存失败", action))
                    return@launch
                }

                it.data.also {
                    it.content = content
                    // Stores as JSON the same paragraphs that were rendered, all but the last,
                    // alongside the HTML. For an empty list, 0 until -1 is an empty range, so the
                    // result is an empty JSON array.
                    it.contentData = Gson().toJson(list.slice(0 until list.size - 1))
                    it.title = title
                }.also {
                    // Saves the draft once, with the new content, contentData and title all set.
                    store.saveParagraphs(it)
                }
                _coverSaveResult.value = Resource(SavingEditResult(true, "保存成功", action))
            }
        }
    }

    /**
     *
     * 提交文章保存/发布请求
     */
    fun commitCurrEdit(isPublish: Boolean) {
        logVerbose("commitCurrEdit", "ArticleDetailsVM")

        GlobalScope.launch(Dispatchers.IO) {
            val commitPair: Pair<Int, String> = when (val articleResult = store.getParagraphDetails()) {
                is Result.Success -> {
                    val articleInfo = articleResult.data
                    // Status is 2 for publish and 1 for save, set on the stored draft before it is
                    // sent.
                    articleInfo.status = if (isPublish) 2 else 1
                    // A positive id means the article already exists on the server and is updated.
                    // Otherwise, for example id 0, it is added as new.
                    when (val commitResult = if (articleInfo.id > 0) repository.updateArticle(articleInfo) else repository.addArticle(articleInfo)) {
                        is Result.Success -> {
                            Pair(0, if (isPublish) "发布成功" else "保存成功")
                        }
                        is Result.Error -> {
                            // The specific AppException subclasses have to stay above the plain
                            // AppException branch, because when takes the first branch that
                            // matches.
                            when (val exception = commitResult.exception) {
                                is AppException.SensitiveContentException -> { //政治敏感,回调至更改UI
                                    logVerbose("commitCurrEdit is PoliticalIncorrectArticleError", "ArticleDetailsVM")
                                    // For sensitive content the exception's data, not its message,
                                    // becomes the text shown to the user.
                                    Pair(1, exception.data)
                                }
                                is AppException.ServerRestartException -> {//保存/发布文章:重启错误
                                    logVerbose("commitCurrEdit is ServerResetError", "ArticleDetailsVM")
                                    Pair(3, exception.message ?: "服务器异常，操作失败")
                                }
                                is AppException.CompanyQuitException -> {
                                    logVerbose("commitCurrEdit is CompanyInvalidateError", "ArticleDetailsVM")
                                    Pair(4, exception.message ?: "服务器异常，操作失败")
                                }
                                is AppException.UnauthorizedException -> {
                                    logVerbose("commitCurrEdit is TokenInvalidateError", "ArticleDetailsVM")
                                    Pair(3, exception.message ?: "服务器异常，操作失败")
                                }
                                is AppException -> {
                                    logVerbose("commitCurrEdit is ServerError", "ArticleDetailsVM")
                                    Pair(2, exception.message ?: "服务器异常，操作失败")
                                }
                                else -> {
                                    exception.printStackTrace()
                                    Pair(2, "网络异常，操作失败")
                                }
                            }

                        }
                    }

                }
                is Result.Error -> {
                    // Reached when the draft cannot be read from the store; reported as code 2.
                    Pair(2, "找不到对应文章")
                }
            }
            // The same pair goes to a different LiveData depending on isPublish, so publish and
            // save outcomes are observed separately.
            if (isPublish) {
                _publishResult.postValue(Resource(commitPair))
            } else {
                _saveResult.postValue(Resource(commitPair))
            }
        }
    }

    /**
     *
     * 发布文章
     */
    fun continuePublish(articleCode: String) {
        logVerbose("continuePublish", "ArticleDetailsVM")
        GlobalScope.launch(Dispatchers.IO) {
            // Publishes by article code. Success posts code 0, and errors map to the same codes as
            // in commitCurrEdit, always on publishResult.
            when (val result = repository.getArticleContent(articleCode)) {
                is Result.Error -> {
                    when (val exception = result.exception) { //发布返回的报错
                        is AppException.SensitiveContentException -> { //政治敏感,回调至更改UI
                            logVerbose("continuePublish is PoliticalIncorrectArticleError", "ArticleDetailsVM")
                            _publishResult.postValue(Resource(Pair(1, exception.data)))
                        }
                        is AppException.ServerRestartException -> {//保存/发布文章:重启错误
                            logVerbose("continuePublish is ServerResetError", "ArticleDetailsVM")
                            _publishResult.postValue(Resource(Pair(3, exception.message ?: "服务器异常，发布失败")))
                        }
                        is AppException.CompanyQuitException -> {
                            logVerbose("continuePublish is CompanyInvalidateError", "ArticleDetailsVM")
                            _publishResult.postValue(Resource(Pair(4, exception.message ?: "服务器异常，发布失败")))
                        }
                        is AppException.UnauthorizedException -> {
                            logVerbose("continuePublish is TokenInvalidateError", "ArticleDetailsVM")
                            _publishResult.postValue(Resource(Pair(3, exception.message ?: "服务器异常，发布失败")))
                        }
                        is AppException -> {
                            logVerbose("continuePublish is ServerError", "ArticleDetailsVM")
                            _publishResult.postValue(Resource(Pair(2, exception.message ?: "服务器异常，发布失败")))
                        }
                        else -> {
                            exception.printStackTrace()
                            _publishResult.postValue(Resource(Pair(2, "网络异常，发布失败")))
                        }
                    }
                }
                is Result.Success -> {
                    _publishResult.postValue(Resource(Pair(0, "发布成功")))
                }
            }
        }
    }

    /**
     *
     * 获取文章编辑段落列表
     */
    fun getArticleParagraphs() {
        logVerbose("getArticleParagraphs", "ArticleDetailsVM")
        GlobalScope.launch(Dispatchers.IO) {
            val articleInfoResult = store.getParagraphDetails()

            // On a store error this posts two blank paragraphs and stops, so the editor still gets
            // a title slot and an empty trailing slot.
            val title = when(articleInfoResult){
                is Result.Success -> {
                    articleInfoResult.data.title
                }
                is Result.Error -> {
                    _paragraphs.postValue(Resource(arrayListOf(ArticleParagraph()).apply {
                        add(ArticleParagraph())
                    }))
                    return@launch
                }
            }

            when (val result = store.listParagraphs()) {
                is Result.Success -> {
                    val paragraphs = ArrayList(result.data)
                    // The title is inserted at index 0 and a blank entry is appended; for example,
                    // 3 stored paragraphs produce a list of 5. The body save in saveCurrEdit(list,
                    // title, action) leaves the last entry out of the content.
                    paragraphs.add(0, ArticleParagraph(false,title))
                    paragraphs.add(ArticleParagraph())
                    _paragraphs.postValue(Resource(paragraphs))
                }
                is Result.Error -> {
                    _paragraphs.postValue(Resource(arrayListOf(ArticleParagraph()).apply {
                        add(ArticleParagraph())
                    }))
                }
            }
        }
    }

    /**
     *
     * 获取编辑的文章对象详情对象简介
     */
    fun getEditingArticle() {
        logVerbose("getEditingArticle", "ArticleDetailsVM")
        // On an error the stack trace is only printed and editingArticle gets no new value, so
        // observers are not notified of the failure.
        GlobalScope.launch {
            when (val result = store.getParagraphDetails()) {
                is Result.Success -> {
                    _editingArticle.postValue(Resource(result.data))
                }
                is Result.Error -> {
                    result.exception.printStackTrace()
                }
            }
        }
    }

    /**
     *
     * 解析文章
     */
    fun parseReprintArticle(articleUrl: String) {
        logVerbose("parseReprintArticle", "ArticleDetailsVM")
        GlobalScope.launch {
            when (val result = repository.getReprintResult(articleUrl)) {
                is Result.Success -> {
                    //解析成功,保存原文章信息
                    val reprintArticle = result.data
                    // Builds a new ArticleDetails from the parsed result rather than changing the
                    // stored draft. Fields not set here keep their ArticleDetails defaults, and a
                    // null description becomes an empty string.
                    val articleInfo = ArticleDetails().apply {
                        this.resourceUrl = articleUrl
                        this.title = reprintArticle.tittle
                        this.coverImg = reprintArticle.img
                        this.description = reprintArticle.description ?: ""
                        this.source = "来源微信公众号"
                        this.status = 2
                        this.type = 1
                        this.isOriginal = 2
                    }
                    store.saveParagraphs(articleInfo)
                    _rePrintResult.postValue(Resource(Pair(0, "解析成功")))
                }
                is Result.Error -> {
                    when (val exception = result.exception) {
                        is AppException.SensitiveContentException -> {
                            //政治敏感,回调至更改UI
                            logVerbose("continuePublish is PoliticalIncorrectArticleError", "ArticleDetailsVM")
                            // Unlike commitCurrEdit, this sensitive-content branch uses the
                            // exception message with a fallback text, not exception.data.
                            _rePrintResult.postValue(Resource(Pair(1, exception.message ?: "文章包含敏感词")))
                        }
                        is AppException.ServerRestartException -> {
                            //保存/发布文章:重启错误
                            logVerbose("continuePublish is ServerResetError", "ArticleDetailsVM")
                            _rePrintResult.postValue(Resource(Pair(3, exception.message ?: "服务器异常，解析失败")))
                        }
                        is AppException.CompanyQuitException -> {
                            logVerbose("continuePublish is CompanyInvalidateError", "ArticleDetailsVM")
                            _rePrintResult.postValue(Resource(Pair(4, exception.message ?: "服务器异常，解析失败")))
                        }
                        is AppException.UnauthorizedException -> {
                            logVerbose("continuePublish is TokenInvalidateError", "ArticleDetailsVM")
                            _rePrintResult.postValue(Resource(Pair(3, exception.message ?: "服务器异常，解析失败")))
                        }
                        is AppException -> {
                            logVerbose("continuePublish is ServerError", "ArticleDetailsVM")
                            _rePrintResult.postValue(Resource(Pair(2, exception.message ?: "服务器异常，解析失败")))
                        }
                        else -> {
                            exception.printStackTrace()
                            _rePrintResult.postValue(Resource(Pair(2, "网络异常，解析失败")))
                        }
                    }
                }
            }
        }
    }

    companion object

}

/**
 * Implements a function type so it can be passed straight to lazy(). Each invocation returns
 * ArticleRepository.getInstance().
 */
object ArticleModelSupplier : () -> ArticleApi {
    override fun invoke(): ArticleApi = ArticleRepository.getInstance()
}

/**
 * Passed to lazy() for store; each invocation returns IArticleRepository.getInstance().
 */
object ArticleEditServiceSupplier : () -> ArticleParagraphApi {
    override fun invoke(): ArticleParagraphApi = IArticleRepository.getInstance()
}
