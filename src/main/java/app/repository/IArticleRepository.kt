/*
 * Repository for the article being edited, backed by a cache source and a disk source. Saves write
 * to the cache first and then to disk. Reads try the cache and fall back to disk; a disk hit is
 * copied back into the cache in a separate coroutine without waiting, and then returned. Disk
 * errors are mapped to a NoSuchElementException when nothing is being edited and to a
 * RuntimeException otherwise; both are new exceptions carrying only a message.
 */
package app.repository

import app.article.local.CacheArticleDetailsSource
import app.article.local.DiskArticleDetailsSource
import com.google.gson.Gson
import com.fenlenex.hxxfapp.model.bean.ArticleDetails
import com.fenlenex.hxxfapp.model.bean.ArticleParagraph
import com.fenlenex.hxxfapp.model.bean.Result
import data.api.ArticleDetailsSource
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.NoSuchElementException

/**
 * 缓存+磁盘 获取编辑中的文章
 */
class IArticleRepository(
    private val cacheSource: ArticleDetailsSource,
    private val diskSource: ArticleDetailsSource
) : BaseRepository(), ArticleParagraphApi {

    companion object {
        private val instanceLazy =
                lazy { IArticleRepository(CacheArticleDetailsSource(), DiskArticleDetailsSource()) }

        /**
         * Returns a lazily created, process-wide instance typed as ArticleParagraphApi.
         */
        fun getInstance(): ArticleParagraphApi {
            return instanceLazy.value
        }
    }

    override suspend fun deleteParagraph(paragraphs: String?) {
        // Null or blank input saves null to both sources instead of parsing.
        if (paragraphs.isNullOrBlank()) {
            saveParagraphs(null)
            return
        }
        // Malformed JSON makes Gson throw JsonSyntaxException, which propagates to the caller.
        val details = Gson().fromJson(paragraphs, ArticleDetails::class.java)
        saveParagraphs(details)
    }

    override suspend fun removeParagraphs(deleteIds: String?) {
        val details = ArticleDetails(source = deleteIds)
        saveParagraphs(details)
    }

    /**
     * The cache write completes before the disk write begins; if the cache write throws, the disk
     * is not written.
     */
    override suspend fun saveParagraphs(details: ArticleDetails?) {
        cacheSource.saveEditingArticle(details)
        diskSource.saveEditingArticle(details)
    }

    override suspend fun listParagraphs(): Result<List<ArticleParagraph>> {
        val resultData = cacheSource.getEditingParagraphs()
        if (resultData is Result.Success) {
            return resultData
        }
        //否则直接取
        val ioResult = diskSource.getEditingParagraphs()
        when (ioResult) {
            is Result.Success -> {
                // Launched in GlobalScope, so the cache refill is not cancelled with the caller
                // and may finish after this result is returned.
                GlobalScope.launch {
                    cacheSource.saveEditingParagraphs(ioResult.data)
                }
                return ioResult
            }
            is Result.Error -> {
                val exception = ioResult.exception
                // The original exception is dropped; for example, a disk IOException becomes a
                // RuntimeException with a fixed message.
                if (exception is NoSuchElementException) {
                    return Result.Error(NoSuchElementException("无在编辑文章"))
                }
                return Result.Error(RuntimeException("获取文章内容异常"))
            }
        }
    }


    override suspend fun getParagraphDetails(): Result<ArticleDetails> {
        val resultData = cacheSource.getEditingArticle()
        if (resultData is Result.Success) {
            return resultData
        }
        //否则直接取
        resultData.let { result ->
            if (result is Result.Error) {
                result.exception.printStackTrace()
            }
        }
        val result = diskSource.getEditingArticle()
        when (result) {
            is Result.Success -> {
                GlobalScope.launch {
                    cacheSource.saveEditingArticle(result.data)
                }
                return result
            }
            is Result.Error -> {
                val exception = result.exception
                if (exception is NoSuchElementException) {
                    return Result.Error(NoSuchElementException("无在编辑文章"))
                }
                return Result.Error(RuntimeException("获取文章内容异常"))
            }
        }
    }
}
