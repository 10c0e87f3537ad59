/*
 * Keeps the article being edited in memory, along with its paragraphs parsed from the article's
 * contentData JSON, and implements ArticleDetailsSource over both. saveEditingArticle stores
 * copy() of the article and parses its paragraphs at once. saveEditingParagraphs replaces the list
 * and writes it back into contentData as JSON, so the article and its paragraphs stay in step.
 * getEditingArticle hands out copy() of the cached article, and getEditingParagraphs returns a new
 * ArrayList, so adding to or removing from a returned list never reaches the cache.
 */
package app.article.local

import com.fenlenex.hxxfapp.model.bean.ArticleDetails
import com.fenlenex.hxxfapp.model.bean.ArticleParagraph
import com.fenlenex.hxxfapp.model.bean.Result
import app.attributes.logDebug
import data.api.ArticleDetailsSource
import com.google.gson.Gson
import javax.xml.transform.TransformerException

/**
 * 缓存文章详情
 **/
class CacheArticleDetailsSource : ArticleDetailsSource {

    /**
     * saveEditingParagraphs and both getters treat null here as no article being edited.
     */
    private var articleDetails: ArticleDetails? = null
    /**
     * Null means contentData has not been parsed yet, so the next getEditingParagraphs parses it.
     */
    private var paragraphs: ArrayList<ArticleParagraph>? = null

    override suspend fun saveEditingArticle(articleDetails: ArticleDetails?) {
        "saveEditingArticle auditStatus = ${articleDetails?.auditStatus}".logDebug("CacheArtDetSource")
        "saveEditingArticle content = ${articleDetails?.content}".logDebug("CacheArtDetSource")
        "saveEditingArticle contentData = ${articleDetails?.contentData}".logDebug("CacheArtDetSource")
        "saveEditingArticle contentType = ${articleDetails?.contentType}".logDebug("CacheArtDetSource")
        "saveEditingArticle coverImg = ${articleDetails?.coverImg}".logDebug("CacheArtDetSource")
        "saveEditingArticle createTime = ${articleDetails?.createTime}".logDebug("CacheArtDetSource")
        "saveEditingArticle createUserId = ${articleDetails?.createUserId}".logDebug("CacheArtDetSource")
        "saveEditingArticle createUserImg = ${articleDetails?.createUserImg}".logDebug("CacheArtDetSource")
        "saveEditingArticle createUserName = ${articleDetails?.createUserName}".logDebug("CacheArtDetSource")
        "saveEditingArticle createUserPhoneNumber = ${articleDetails?.createUserPhoneNumber}".logDebug("CacheArtDetSource")
        "saveEditingArticle description = ${articleDetails?.description}".logDebug("CacheArtDetSource")
        "saveEditingArticle id = ${articleDetails?.id}".logDebug("CacheArtDetSource")
        "saveEditingArticle publishTime = ${articleDetails?.publishTime}".logDebug("CacheArtDetSource")
        "saveEditingArticle resourceInfo = ${articleDetails?.resourceInfo}".logDebug("CacheArtDetSource")
        "saveEditingArticle status = ${articleDetails?.status}".logDebug("CacheArtDetSource")
        "saveEditingArticle title = ${articleDetails?.title}".logDebug("CacheArtDetSource")
        "saveEditingArticle type = ${articleDetails?.type}".logDebug("CacheArtDetSource")
        this.articleDetails = articleDetails?.copy()
        // Drops the previous article's list so that the call below parses this article's
        // contentData instead of returning stale paragraphs.
        this.paragraphs = null
        // A failure here is only printed. After a parse error paragraphs stays null, so a later
        // getEditingParagraphs tries again. With a null article this returns the no-article error,
        // which is printed too.
        val getParaResult = getEditingParagraphs()
        if (getParaResult is Result.Error) {
            getParaResult.exception.printStackTrace()
        }
    }

    override suspend fun saveEditingParagraphs(paragraphList: List<ArticleParagraph>) {
        // Without an article there is no contentData to write into, so the list is dropped.
        if (articleDetails == null) return
        // Either branch leaves paragraphs holding exactly paragraphList's elements. The argument
        // list itself is never kept, so later changes to it do not reach the cache.
        if (paragraphs == null) {
            paragraphs = ArrayList(paragraphList)
        } else {
            paragraphs?.clear()
            paragraphs?.addAll(paragraphList)
        }
        // Writing the whole list back keeps contentData from getEditingArticle in step with the
        // paragraphs. For example, saving two paragraphs stores a two-element JSON array.
        val paragraphJson = Gson().toJson(paragraphs)
        articleDetails?.contentData = paragraphJson
    }

    override suspend fun getEditingParagraphs(): Result<List<ArticleParagraph>> {
        val currentArticle = articleDetails ?: return Result.Error(NoSuchElementException("当前没有编辑中的文章"))
        return if (paragraphs == null) {
            return try {
                // A null contentData parses as an empty array. If Gson returns null, the fallback
                // below still answers with an empty list, but paragraphs stays null.
                paragraphs = Gson().fromJson(currentArticle.contentData ?: "[]", ArticleParagraphListType().type)
                Result.Success(ArrayList<ArticleParagraph>(paragraphs ?: ArrayList()))
            } catch (e: Exception) {
                // Any exception from parsing is reported as this one error, and paragraphs is left
                // unset.
                Result.Error(TransformerException("段落解析失败"))
            }
        } else {
            Result.Success(ArrayList<ArticleParagraph>(paragraphs ?: ArrayList()))
        }
    }

    override suspend fun getEditingArticle(): Result<ArticleDetails> {
        return articleDetails?.let { Result.Success(it.copy()) } ?: Result.Error(NoSuchElementException("当前没有编辑中的文章"))
    }

    companion object
}
