/*
 * Declares the article operations: paged lists of private, common and draft articles, details and
 * common details, adding, updating and deleting, tags, notification messages, links, reprint
 * results and marking messages read. Every method suspends and reports its outcome as a Result.
 * The article and draft list methods take lastCreationTime and lastId instead of a page index.
 */
package data.api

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
 * Methods returning Result<Unit> only signal success or failure. addArticle and updateArticle both
 * take a full ArticleDetails and answer with an ArticleSaveResult. getNotifyMessages takes
 * nullable arguments and returns a plain list, not an ArticlePageInfo.
 */
interface ArticleApi {

    /**
     * 定制文章
     */
    suspend fun getPrivateArticles(keyWords: String, lastCreationTime: String, lastId: String): Result<ArticlePageInfo<PrivateArticleRecord>>

    /**
     * 获取转载文章的结果
     */
    suspend fun getReprintResult(articleId: String): Result<ArticleReprintPareResult>

    /**
     * 公共文章
     */
    suspend fun getCommonArticles(keyWords: String, lastCreationTime: String, lastId: String): Result<ArticlePageInfo<CommonArticleRecord>>

    /**
     * 删除文章
     */
    suspend fun deleteArticle(articleId: String): Result<Unit>

    /**
     * 获取草稿
     */
    suspend fun getDrafts(lastCreationTime: String, lastId: String): Result<ArticlePageInfo<ArticleDraftRecord>>

    /**
     * 标记消息已读
     */
    suspend fun markMessageRead(articleId: String): Result<Unit>

    /**
     * 更新文章
     */
    suspend fun updateArticle(articleDetails: ArticleDetails): Result<ArticleSaveResult>

    /**
     * 获取标签
     */
    suspend fun getTags(): Result<List<CommonTagInfo>>

    /**
     * 新增文章
     */
    suspend fun addArticle(articleDetails: ArticleDetails): Result<ArticleSaveResult>

    /**
     * 获取文章详情
     */
    suspend fun getArticleDetails(id: String): Result<ArticleDetails>

    /**
     * 获取消息列表
     */
    suspend fun getNotifyMessages(lastHistoryTime: String?, lastId: String?, msgType: String?): Result<List<ArticleNotifyMsgResult>>

    /**
     * 获取文章的具体路径
     */
    suspend fun getArticleLink(id: String): Result<String>

    /**
     * 获取公共文章详情
     */
    suspend fun getCommonArticleDetails(id: String): Result<CommonArticleDetails>
}
