/*
 * Declares the suspend contract for article work. It covers paging private, common and draft
 * lists, reading details and content, adding, updating and deleting articles, listing common tags,
 * and notification messages with their read state. Every method returns a Result wrapper.
 */
package app.repository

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

interface ArticleApi {
    /**
     * Page number and page size are passed as strings, not integers, and are non-null here.
     */
    suspend fun listPrivateArticles(status: String, pageNo: String, pageSize: String): Result<ArticlePageInfo<PrivateArticleRecord>>
    suspend fun getReprintResult(id: String): Result<ArticleReprintPareResult>
    suspend fun listCommonArticles(keyword: String, pageNo: String, pageSize: String): Result<ArticlePageInfo<CommonArticleRecord>>
    suspend fun deleteArticle(id: String): Result<Unit>
    suspend fun listDrafts(pageNo: String, pageSize: String): Result<ArticlePageInfo<ArticleDraftRecord>>
    suspend fun markMessageRead(id: String): Result<Unit>
    /**
     * Updating and adding take the same ArticleDetails input and yield the same ArticleSaveResult
     * type.
     */
    suspend fun updateArticle(details: ArticleDetails): Result<ArticleSaveResult>
    suspend fun listCommonTags(): Result<List<CommonTagInfo>>
    suspend fun addArticle(details: ArticleDetails): Result<ArticleSaveResult>
    suspend fun getArticleDetails(id: String): Result<ArticleDetails>
    /**
     * Unlike the other list calls, all three arguments are nullable, and the result is a plain
     * list rather than a page object.
     */
    suspend fun listNotifyMessages(type: String?, pageNo: String?, pageSize: String?): Result<List<ArticleNotifyMsgResult>>
    suspend fun getArticleContent(id: String): Result<String>
    suspend fun getCommonArticleDetails(id: String): Result<CommonArticleDetails>
}
