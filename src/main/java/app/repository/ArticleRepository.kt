/*
 * Implements the article contract by handing each call straight to the remote article control
 * source. That source's interface is imported under an alias because it shares the name ArticleApi
 * with this package's contract. No method adds caching, error wrapping or argument changes, so
 * remote results and exceptions reach callers as they are.
 */
package app.repository

import data.api.ArticleApi as ArticleControlApi
import app.article.remote.RemoteArticleControlSource
import com.fenlenex.hxxfapp.model.bean.ArticleDetails
import com.fenlenex.hxxfapp.model.bean.ArticleDraftRecord
import com.fenlenex.hxxfapp.model.bean.ArticleNotifyMsgResult
import com.fenlenex.hxxfapp.model.bean.ArticlePageInfo
import com.fenlenex.hxxfapp.model.bean.ArticleReprintPareResult
import com.fenlenex.hxxfapp.model.bean.ArticleSaveResult
import com.fenlenex.hxxfapp.model.bean.CommonArticleDetails
import com.fenlenex.hxxfapp.model.bean.CommonArticleRecord
import com.fenlenex.hxxfapp.model.bean.CommonTagInfo
import com.fenlenex.hxxfapp.model.bean.PrivateArticleRecord
import com.fenlenex.hxxfapp.model.bean.Result

/**
 * Because the remote source is a constructor argument, any ArticleControlApi implementation can be
 * supplied instead of the shared one.
 */
class ArticleRepository(private val remoteSource: ArticleControlApi) : ArticleApi {
    companion object {
        /**
         * Kotlin's lazy defaults to synchronized initialization, so concurrent first callers still
         * get one instance.
         */
        private val instanceLazy = lazy { ArticleRepository(RemoteArticleControlSource.instance) }
        /**
         * The getter returns the ArticleApi interface type, so callers cannot reach members
         * specific to the repository.
         */
        fun getInstance(): ArticleApi = instanceLazy.value
    }

    override suspend fun listPrivateArticles(status: String, pageNo: String, pageSize: String): Result<ArticlePageInfo<PrivateArticleRecord>> =
        remoteSource.getPrivateArticles(status, pageNo, pageSize)

    override suspend fun getReprintResult(id: String): Result<ArticleReprintPareResult> =
        remoteSource.getReprintResult(id)

    override suspend fun listCommonArticles(keyword: String, pageNo: String, pageSize: String): Result<ArticlePageInfo<CommonArticleRecord>> =
        remoteSource.getCommonArticles(keyword, pageNo, pageSize)

    override suspend fun deleteArticle(id: String): Result<Unit> = remoteSource.deleteArticle(id)

    override suspend fun listDrafts(pageNo: String, pageSize: String): Result<ArticlePageInfo<ArticleDraftRecord>> =
        remoteSource.getDrafts(pageNo, pageSize)

    override suspend fun markMessageRead(id: String): Result<Unit> = remoteSource.markMessageRead(id)

    override suspend fun updateArticle(details: ArticleDetails): Result<ArticleSaveResult> =
        remoteSource.updateArticle(details)

    /**
     * Delegates to the remote getTags call.
     */
    override suspend fun listCommonTags(): Result<List<CommonTagInfo>> = remoteSource.getTags()

    override suspend fun addArticle(details: ArticleDetails): Result<ArticleSaveResult> =
        remoteSource.addArticle(details)

    override suspend fun getArticleDetails(id: String): Result<ArticleDetails> =
        remoteSource.getArticleDetails(id)

    /**
     * Nullable type, page number and page size are forwarded unchanged, nulls included.
     */
    override suspend fun listNotifyMessages(type: String?, pageNo: String?, pageSize: String?): Result<List<ArticleNotifyMsgResult>> =
        remoteSource.getNotifyMessages(type, pageNo, pageSize)

    /**
     * Content is fetched through the remote getArticleLink call, so the returned string is
     * whatever that call yields.
     */
    override suspend fun getArticleContent(id: String): Result<String> =
        remoteSource.getArticleLink(id)

    override suspend fun getCommonArticleDetails(id: String): Result<CommonArticleDetails> {
        return remoteSource.getCommonArticleDetails(id)
    }
}
