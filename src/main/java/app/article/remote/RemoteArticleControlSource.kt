/*
 * Each method implements one ArticleApi call the same way: it reads the user token and tenant id
 * from App.preferences, passes them with its own arguments to a single method on client.service,
 * and maps the response into a Result. A response whose code equals the string "200" becomes
 * Result.Success, mostly wrapping the response's data. Any other code becomes Result.Error holding
 * AppException.create, built from the code, requestId and message. Any exception thrown while
 * reading preferences or calling the service is caught and returned as Result.Error. The methods
 * share no state beyond the injected client and the preferences, so they need no call order.
 */
package app.article.remote

import com.fenlenex.hxxfapp.App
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
import app.net.error.AppException
import app.network.client.MainApiClient
import data.api.ArticleApi

/**
 * 文章远程数据源
 */
class RemoteArticleControlSource(
    private val client: MainApiClient
) : ArticleApi {

    /**
     * Fetches a page of the company's private articles from listCompanyArticles; page, pageSize
     * and keyword are forwarded as strings without parsing or range checks.
     */
    override suspend fun getPrivateArticles(
        page: String,
        pageSize: String,
        keyword: String
    ): Result<ArticlePageInfo<PrivateArticleRecord>> {
        return try {
            // getString with a null default means a user who never stored a token or tenant id
            // sends null for both, and the service decides how to answer.
            val token = App.preferences.getString("key_user_token", null)
            val tenantId = App.preferences.getString("key_user_tenant_id", null)
            val datePage = client.service.listCompanyArticles(page, pageSize, keyword, token, tenantId)
            // The status is compared as a string, so only the exact text "200" counts as success;
            // a code such as "0" or "201" is treated as a failure.
            if (datePage.code == "200") {
                Result.Success(datePage.data)
            } else {
                // The fourth argument is null because this endpoint's failures carry no article
                // code, unlike addArticle and updateArticle.
                Result.Error(
                    AppException.create(
                        datePage.code,
                        datePage.requestId,
                        datePage.message,
                        null
                    )
                )
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    /**
     * Asks parseArticle to process the given article id and returns its parse result unchanged on
     * success.
     */
    override suspend fun getReprintResult(articleId: String): Result<ArticleReprintPareResult> {
        return try {
            val token = App.preferences.getString("key_user_token", null)
            val tenantId = App.preferences.getString("key_user_tenant_id", null)
            val dateReprintRingResult = client.service.parseArticle(
                 articleId, token, tenantId
            )
            if (dateReprintRingResult.code == "200") {
                Result.Success(dateReprintRingResult.data)
            } else {
                Result.Error(
                    AppException.create(
                        dateReprintRingResult.code,
                        dateReprintRingResult.requestId,
                        dateReprintRingResult.message,
                        null
                    )
                )
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    /**
     * Same flow as getPrivateArticles, but against listCommonArticles, yielding a page of common
     * article records.
     */
    override suspend fun getCommonArticles(
        page: String,
        pageSize: String,
        keyword: String
    ): Result<ArticlePageInfo<CommonArticleRecord>> {
        return try {
            val token = App.preferences.getString("key_user_token", null)
            val tenantId = App.preferences.getString("key_user_tenant_id", null)
            val records = client.service.listCommonArticles(page, pageSize, keyword, token, tenantId)
            if (records.code == "200") {
                Result.Success(records.data)
            } else {
                Result.Error(
                    AppException.create(
                        records.code,
                        records.requestId,
                        records.message,
                        null
                    )
                )
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    /**
     * Deletes the article or articles named by ids, passed as one string; on success the response
     * body is not read and Success(Unit) is returned.
     */
    override suspend fun deleteArticle(ids: String): Result<Unit> {
        return try {
            val token = App.preferences.getString("key_user_token", null)
            val tenantId = App.preferences.getString("key_user_tenant_id", null)
            val reading = client.service.deleteArticle(ids, token, tenantId)
            if (reading.code == "200") {
                Result.Success(Unit)
            } else {
                Result.Error(
                    AppException.create(
                        reading.code,
                        reading.requestId,
                        reading.message,
                        null
                    )
                )
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    /**
     * Draft listing takes only paging arguments, with no keyword, and returns listArticleDrafts'
     * page as is.
     */
    override suspend fun getDrafts(
        page: String,
        pageSize: String
    ): Result<ArticlePageInfo<ArticleDraftRecord>> {
        return try {
            val token = App.preferences.getString("key_user_token", null)
            val tenantId = App.preferences.getString("key_user_tenant_id", null)
            var result = client.service.listArticleDrafts(page, pageSize, token, tenantId)
            if (result.code == "200") {
                Result.Success(result.data)
            } else {
                Result.Error(
                    AppException.create(
                        result.code,
                        result.requestId,
                        result.message,
                        null
                    )
                )
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    /**
     * Marks one notification message as read; callers get only success or failure, never the
     * response body.
     */
    override suspend fun markMessageRead(id: String): Result<Unit> {
        return try {
            val token = App.preferences.getString("key_user_token", null)
            val tenantId = App.preferences.getString("key_user_tenant_id", null)
            val result = client.service.markMessageRead( id,token, tenantId)
            if (result.code == "200") {
                result.data
                Result.Success(Unit)
            } else {
                Result.Error(
                    AppException.create(
                        result.code,
                        result.requestId,
                        result.message,
                        null
                    )
                )
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    /**
     * 更新文章信息
     * @param article 文章信息对象，包含更新后的文章详细信息
     * @return Result<ArticleSaveResult> 包含保存结果的结果对象
     */
    override suspend fun updateArticle(article: ArticleDetails): Result<ArticleSaveResult> {
        // resourceUrl is sent only when it is non-blank: takeIf keeps the value when
        // isNullOrBlank() is false, so null, "" or "   " all reach updateArticle as null.
        return try {
            // 从SharedPreferences获取Token用于身份验证
            val token = App.preferences.getString("key_user_token", null)
            // 从SharedPreferences获取tenantId用于标识用户所属组织
            val tenantId = App.preferences.getString("key_user_tenant_id", null)

            // 调用远程服务更新文章信息
            val result = client.service.updateArticle(
                article.content,              // 文章正文内容
                article.contentData,          // 文章结构化数据内容
                article.contentType.toString(), // 文章内容格式类型
                article.coverImg,             // 文章封面图片URL
                article.description,          // 文章摘要描述
                id = article.id.toString(),   // 文章ID，用于标识要更新的文章
                resourceInfo = article.resourceInfo, // 文章资源信息对象
                resourceUrl = article.resourceUrl.takeIf { it.isNullOrBlank() != true },      // 文章资源URL地址
                status = article.status.toString(), // 文章发布状态
                tenantId = tenantId,          // 用户tenantId，用于标识用户组织
                auth = token,                // 用户身份令牌，用于API认证
                title = article.title,        // 文章标题
                type = article.type.toString() // 文章类型
            )

            // 检查API响应结果，200表示请求成功
            if (result.code == "200") {
                Result.Success(result.data)
            } else {
                // On failure the response may still carry an articleCode, which is passed as the
                // fourth argument to AppException.create so callers can tell which article the
                // error concerns. For example, code "500" with articleCode 42 yields an
                // AppException built with "42".
                val code: String? =
                    try {
                        // Reading data on a failed response may throw, for instance when the
                        // server sent no data; the catch turns that into a null code instead of
                        // letting it escape to the outer catch and replace the server's error.
                        result.data.articleCode.toString()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                // API调用失败，返回错误信息
                Result.Error(
                    AppException.create(
                        result.code,
                        result.requestId,
                        result.message,
                        code
                    )
                )
            }
        } catch (e: Exception) {
            // 捕获所有异常并封装为错误结果
            Result.Error(e)
        }
    }

    /**
     * Loads every common article tag in one call; there is no paging, and the list is returned as
     * the service gives it.
     */
    override suspend fun getTags(): Result<List<CommonTagInfo>> {
        return try {
            val token = App.preferences.getString("key_user_token", null)
            val tenantId = App.preferences.getString("key_user_tenant_id", null)
            var result = client.service.listCommonArticleTags( token, tenantId)
            if (result.code == "200") {
                Result.Success(result.data)
            } else {
                Result.Error(
                    AppException.create(
                        result.code,
                        result.requestId,
                        result.message,
                        null
                    )
                )
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    /**
     * Creates a new article from the same ArticleDetails fields as updateArticle, minus the id,
     * since the server assigns one and reports it in ArticleSaveResult.
     */
    override suspend fun addArticle(article: ArticleDetails): Result<ArticleSaveResult> {
        return try {
            val token = App.preferences.getString("key_user_token", null)
            val tenantId = App.preferences.getString("key_user_tenant_id", null)
            // The same takeIf rule as updateArticle applies to resourceUrl: a blank or null URL is
            // sent as null, while a non-blank one goes through untouched.
            var result = client.service.addArticle(
                content = article.content,
                contentData = article.contentData,
                contentType = article.contentType.toString(),
                coverImg = article.coverImg,
                description = article.description,
                resourceInfo = article.resourceInfo,
                resourceUrl = article.resourceUrl.takeIf { it.isNullOrBlank() != true },
                status = article.status.toString(),
                tenantId = tenantId,
                auth = token,
                title = article.title,
                type = article.type.toString()
                )
            if (result.code == "200") {
                Result.Success(result.data)
            } else {
                // As in updateArticle, a failed save may still name an article code; if reading it
                // throws, the error is built with null instead.
                val code: String? =
                try {
                    result.data.articleCode.toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                Result.Error(
                    AppException.create(
                        result.code,
                        result.requestId,
                        result.message,
                        code
                    )
                )
            }
        } catch (e: Exception) {
            // Only this method prints the stack trace before wrapping the exception; the returned
            // Result is the same as in the others.
            e.printStackTrace()
            Result.Error(e)
        }
    }

    /**
     * Loads the full editable details of one article by id, the same ArticleDetails shape that
     * addArticle and updateArticle send.
     */
    override suspend fun getArticleDetails(articleId: String): Result<ArticleDetails> {
        return try {
            val token = App.preferences.getString("key_user_token", null)
            val tenantId = App.preferences.getString("key_user_tenant_id", null)
            val result = client.service.getArticleDetails(articleId, token, tenantId)
            if (result.code == "200") {
                Result.Success(result.data)
            } else {
                Result.Error(
                    AppException.create(
                        result.code,
                        result.requestId,
                        result.message,
                        null
                    )
                )
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    /**
     * All three query arguments are nullable and forwarded as given, so a caller may leave paging
     * or keyword out and let the service apply its own defaults.
     */
    override suspend fun getNotifyMessages(page: String?, pageSize: String?, keyword: String?): Result<List<ArticleNotifyMsgResult>> {
        return try {
            val token = App.preferences.getString("key_user_token", null)
            val tenantId = App.preferences.getString("key_user_tenant_id", null)
            val result = client.service.listNotifyMessages(page, pageSize, keyword, token, tenantId)
            if (result.code == "200") {
                Result.Success(result.data)
            } else {
                Result.Error(
                    AppException.create(
                        result.code,
                        result.requestId,
                        result.message,
                        null
                    )
                )
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    /**
     * Calls continueArticle and, on success, ignores the response body and returns the fixed text
     * "发布成功" ("published successfully"), so callers receive no link from the server.
     */
    override suspend fun getArticleLink(articleId: String): Result<String> {
        return try {
            val token = App.preferences.getString("key_user_token", null)
            val tenantId = App.preferences.getString("key_user_tenant_id", null)
            val result = client.service.continueArticle(articleId,token, tenantId)
            if (result.code == "200") {
                Result.Success("发布成功")
            } else {
                Result.Error(
                    AppException.create(
                        result.code,
                        result.requestId,
                        result.message,
                        null
                    )
                )
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    /**
     * Loads one common article by id through getCommonArticle; the result type differs from
     * getArticleDetails, which reads from another endpoint.
     */
    override suspend fun getCommonArticleDetails(articleId: String): Result<CommonArticleDetails> {
        return try {
            val token = App.preferences.getString("key_user_token", null)
            val tenantId = App.preferences.getString("key_user_tenant_id", null)
            val result =  client.service.getCommonArticle(articleId, token, tenantId)
            if (result.code == "200") {
                Result.Success(result.data)
            } else {
                Result.Error(
                    AppException.create(
                        result.code,
                        result.requestId,
                        result.message,
                        null
                    )
                )
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    /**
     * The shared instance is typed only as ArticleApi and is whatever DefaultSourceInitializer()
     * returns.
     */
    companion object {
        /**
         * by lazy builds the instance on first access and reuses it after that; the default lazy
         * mode synchronizes, so concurrent first reads still get one object.
         */
        val instance: ArticleApi by lazy {
            DefaultSourceInitializer()
        }
    }
}
