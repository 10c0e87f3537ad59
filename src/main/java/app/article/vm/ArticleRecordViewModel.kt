/*
 * Loads the lists behind the article record screens, each into its own LiveData: common articles
 * by tag, three private-article feeds and drafts. It also loads single article details and handles
 * deletion. Every method launches in GlobalScope on the main dispatcher and assigns .value
 * directly. The tag and list loaders share one errorState stream, whose Int is a category: 1 for
 * unauthorized or server restart, 2 for company quit, 0 for other server or network failures.
 * Detail loading reports its errors through shareInfo instead, and deletion reports through
 * deleteResult.
 */
package app.article.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.attributes.Resource
import app.net.error.AppException
import app.net.error.AppException.CompanyQuitException
import app.net.error.AppException.ServerRestartException
import app.net.error.AppException.UnauthorizedException
import app.repository.ArticleApi
import app.repository.ArticleRepository
import com.fenlenex.hxxfapp.model.bean.ArticleDetails
import com.fenlenex.hxxfapp.model.bean.ArticleDraftRecord
import com.fenlenex.hxxfapp.model.bean.ArticlePageInfo
import com.fenlenex.hxxfapp.model.bean.CommonArticleDetails
import com.fenlenex.hxxfapp.model.bean.CommonArticleRecord
import com.fenlenex.hxxfapp.model.bean.CommonTagInfo
import com.fenlenex.hxxfapp.model.bean.PrivateArticleRecord
import com.fenlenex.hxxfapp.model.bean.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Passed to lazy() below, so ArticleRepository.getInstance() is first called when repository is
 * first accessed.
 */
object ArticleRecordModelSupplier : () -> ArticleApi {
    override fun invoke(): ArticleApi = ArticleRepository.getInstance()
}


class ArticleRecordViewModel : ViewModel() {

    companion object

    private val repository: ArticleApi by lazy(ArticleRecordModelSupplier)

    /**
     * Error sink for the tag and list loaders. LiveData keeps only the latest value, so a later
     * failure replaces an earlier one.
     */
    private val errorState = MutableLiveData<Resource<Pair<Int, String>>>()
    val errorData: LiveData<Resource<Pair<Int, String>>> get() = errorState

    private val commonTabsState = MutableLiveData<Resource<List<CommonTagInfo>>>()
    val tags: LiveData<Resource<List<CommonTagInfo>>> get() = commonTabsState

    private val commonArticleState = MutableLiveData<Resource<ArticlePageInfo<CommonArticleRecord>>>()
    val commonArticles: LiveData<Resource<ArticlePageInfo<CommonArticleRecord>>> get() = commonArticleState

    private val companyArticleState = MutableLiveData<Resource<ArticlePageInfo<PrivateArticleRecord>>>()
    val companyArticles: LiveData<Resource<ArticlePageInfo<PrivateArticleRecord>>> get() = companyArticleState

    private val myArticleState = MutableLiveData<Resource<ArticlePageInfo<PrivateArticleRecord>>>()
    val myArticles: LiveData<Resource<ArticlePageInfo<PrivateArticleRecord>>> get() = myArticleState

    private val webArticleState = MutableLiveData<Resource<ArticlePageInfo<PrivateArticleRecord>>>()
    val webArticles: LiveData<Resource<ArticlePageInfo<PrivateArticleRecord>>> get() = webArticleState

    private val draftArticleState = MutableLiveData<Resource<ArticlePageInfo<ArticleDraftRecord>>>()
    val drafts: LiveData<Resource<ArticlePageInfo<ArticleDraftRecord>>> get() = draftArticleState


    private val articleDetailsState = MutableLiveData<Resource<ArticleDetails>>()
    val articleDetails: LiveData<Resource<ArticleDetails>> get() = articleDetailsState

    /**
     * Filled only by loadArticleDetails on failure. The first element is a tag string or server
     * code, and the second is the message.
     */
    private val shareInfoState = MutableLiveData<Resource<Pair<String, String>>>()
    val shareInfo: LiveData<Resource<Pair<String, String>>> get() = shareInfoState

    /**
     * A success flag paired with the failure exception, which is null on success.
     */
    private val deleteArticleState = MutableLiveData<Resource<Pair<Boolean, Exception?>>>()
    val deleteResult: LiveData<Resource<Pair<Boolean, Exception?>>> get() = deleteArticleState

    fun loadCommonTags() {
        GlobalScope.launch(Dispatchers.Main) {
            when (val result = repository.listCommonTags()) {
                is Result.Success -> commonTabsState.value = Resource(result.data)
                is Result.Error -> {
                    // Order matters: the three AppException subclasses are tested before the
                    // generic AppException branch, which would otherwise catch them first. For
                    // example, an UnauthorizedException with a null message yields (1, empty
                    // string).
                    when (result.exception) {
                        is UnauthorizedException ->
                            errorState.value =
                                Resource(1 to (result.exception.message ?: ""))
                        is CompanyQuitException -> {
                            errorState.value = Resource(2 to (result.exception.message.orEmpty()))
                        }
                        is ServerRestartException ->
                            errorState.value =
                                Resource(1 to (result.exception.message ?: ""))
                        is AppException ->
                            errorState.value =
                                Resource(0 to (result.exception.message ?: "后台服务器异常"))
                        else -> {
                            // Only this loader prints the stack trace for a failure that is not an
                            // AppException before reporting code 0.
                            result.exception.printStackTrace()
                            errorState.value = Resource(0 to "网络异常")
                        }
                    }
                }
            }
        }
    }

    fun loadCommonArticles(commonArticleTagId: Long, currentPage: Long, size: Long) {
        GlobalScope.launch(Dispatchers.Main) {
            // The tag id and paging values are passed as strings; for example, tag 5, page 2 and
            // size 20 become "5", "2" and "20".
            when (val result = repository.listCommonArticles(
                commonArticleTagId.toString(),
                currentPage.toString(),
                size.toString()
            )) {
                is Result.Success -> commonArticleState.value = Resource(result.data)
                is Result.Error -> {
                    // Same mapping as loadCommonTags, except that a generic AppException with a
                    // null message falls back to the load-failure text, and other failures are not
                    // printed.
                    when (result.exception) {
                        is UnauthorizedException ->
                            errorState.value =
                                Resource(1 to (result.exception.message ?: ""))
                        is CompanyQuitException -> {
                            errorState.value = Resource(2 to (result.exception.message.orEmpty()))
                        }
                        is ServerRestartException ->
                            errorState.value =
                                Resource(1 to (result.exception.message ?: ""))
                        is AppException ->
                            errorState.value =
                                Resource(0 to (result.exception.message ?: "加载失败"))
                        else -> errorState.value = Resource(0 to "网络异常")
                    }
                }
            }
        }

    }

    fun loadCompanyArticles(currentPage: Long, size: Long) {
        GlobalScope.launch(Dispatchers.Main) {
            // The third argument selects the feed: "1" here, "2" in loadMyArticles and "3" in
            // loadWebArticles. The three feeds share one repository call but publish to separate
            // LiveData.
            val result = repository.listPrivateArticles(
                currentPage.toString(),
                size.toString(),
                "1"
            )
            if (result is Result.Success) {
                companyArticleState.value = Resource(result.data)
            } else {
                // Any result that is not Success is cast to Result.Error before its exception is
                // mapped.
                val exception = (result as Result.Error).exception
                when (exception) {
                    is UnauthorizedException ->
                        errorState.value =
                            Resource(1 to (exception.message ?: ""))
                    is CompanyQuitException -> {
                        errorState.value = Resource(2 to (exception.message.orEmpty()))
                    }
                    is ServerRestartException ->
                        errorState.value =
                            Resource(1 to (exception.message ?: ""))
                    is AppException ->
                        errorState.value =
                            Resource(0 to (exception.message ?: "加载失败"))
                    else -> errorState.value = Resource(0 to "网络异常")
                }
            }
        }

    }

    fun loadMyArticles(currentPage: Long, size: Long) {
        GlobalScope.launch(Dispatchers.Main) {
            // Same flow as loadCompanyArticles but with feed "2", published to myArticles.
            val result = repository.listPrivateArticles(
                currentPage.toString(),
                size.toString(),
                "2"
            )
            if (result is Result.Success) {
                myArticleState.value = Resource(result.data)
            } else {
                val exception = (result as Result.Error).exception
                when (exception) {
                    is UnauthorizedException ->
                        errorState.value =
                            Resource(1 to (exception.message ?: ""))
                    is CompanyQuitException -> {
                        errorState.value = Resource(2 to (exception.message.orEmpty()))
                    }
                    is ServerRestartException ->
                        errorState.value =
                            Resource(1 to (exception.message ?: ""))
                    is AppException ->
                        errorState.value =
                            Resource(0 to (exception.message ?: "加载失败"))
                    else -> errorState.value = Resource(0 to "网络异常")
                }
            }
        }

    }

    fun loadWebArticles(currentPage: Long, size: Long) {
        GlobalScope.launch(Dispatchers.Main) {
            // Same flow with feed "3", published to webArticles.
            val result = repository.listPrivateArticles(
                currentPage.toString(),
                size.toString(),
                "3"
            )
            if (result is Result.Success) {
                webArticleState.value = Resource(result.data)
            } else {
                val exception = (result as Result.Error).exception
                when (exception) {
                    is UnauthorizedException ->
                        errorState.value =
                            Resource(1 to (exception.message ?: ""))
                    is CompanyQuitException -> {
                        errorState.value = Resource(2 to (exception.message.orEmpty()))
                    }
                    is ServerRestartException ->
                        errorState.value =
                            Resource(1 to (exception.message ?: ""))
                    is AppException ->
                        errorState.value =
                            Resource(0 to (exception.message ?: "加载失败"))
                    else -> errorState.value = Resource(0 to "网络异常")
                }
            }
        }

    }

    fun loadDraftArticles(currentPage: Long, size: Long) {
        GlobalScope.launch(Dispatchers.Main) {
            // Drafts come from listDrafts with only page and size. Errors map exactly as in the
            // private-feed loaders.
            val result = repository.listDrafts(
                currentPage.toString(),
                size.toString()
            )
            if (result is Result.Success) {
                draftArticleState.value = Resource(result.data)
            } else {
                val exception = (result as Result.Error).exception
                when (exception) {
                    is UnauthorizedException ->
                        errorState.value =
                            Resource(1 to (exception.message ?: ""))
                    is CompanyQuitException -> {
                        errorState.value = Resource(2 to (exception.message.orEmpty()))
                    }
                    is ServerRestartException ->
                        errorState.value =
                            Resource(1 to (exception.message ?: ""))
                    is AppException ->
                        errorState.value =
                            Resource(0 to (exception.message ?: "加载失败"))
                    else -> errorState.value = Resource(0 to "网络异常")
                }
            }
        }

    }

    fun loadArticleDetails(id: String, isCommonArticle: Boolean = false) {
        GlobalScope.launch(Dispatchers.Main) {
            // isCommonArticle picks the endpoint; by default the regular details call is used.
            val res = if (!isCommonArticle){
                repository.getArticleDetails(id)
            }else{
                repository.getCommonArticleDetails(id)
            }
            when (res) {
                is Result.Success -> {
                    // The two endpoints return different types, so a common article is converted
                    // with toArticleDetails and observers always receive ArticleDetails. Each cast
                    // relies on its endpoint returning the matching type.
                    val articleDetails = res.data
                    //统一数据结构
                    articleDetailsState.value = Resource(
                            if (isCommonArticle) (articleDetails as CommonArticleDetails).toArticleDetails() else articleDetails as ArticleDetails
                    )


                }
                is Result.Error -> {
                    val exception = res.exception
                    // Errors go to shareInfo as string tags, not to errorState. Unauthorized and
                    // server restart both map to TokenInvalidateError, and company quit maps to
                    // CompanyInvalidateError. Other AppExceptions carry their own code, and
                    // anything else becomes NetworkError.
                    when (exception) {
                        is UnauthorizedException -> {
                            shareInfoState.value =
                                    Resource("TokenInvalidateError" to (exception.message ?: ""))
                        }
                        is CompanyQuitException -> {
                            shareInfoState.value =
                                    Resource("CompanyInvalidateError" to (exception.message ?: ""))
                        }
                        is ServerRestartException -> {
                            shareInfoState.value =
                                    Resource("TokenInvalidateError" to (exception.message ?: ""))
                        }

                        is AppException -> {
                            shareInfoState.value =
                                    Resource(exception.code to (exception.message ?: "加载失败"))
                        }
                        else -> {
                            shareInfoState.value =
                                    Resource("NetworkError" to "网络异常")
                        }
                    }
                }
            }
        }

    }

    fun deleteArticle(articleId: String) {
        GlobalScope.launch(Dispatchers.Main) {
            // Success posts (true, null). Failure posts (false, exception) without mapping it, so
            // the observer has to work out the error kind.
            val result = repository.deleteArticle(articleId)
            if (result is Result.Success) {
                deleteArticleState.value = Resource(true to null)
            } else {
                deleteArticleState.value = Resource(false to (result as Result.Error).exception)
            }
        }

    }
}
