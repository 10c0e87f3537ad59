/*
 * Keeps one article being edited as JSON in the file that AppStorage.getEditingFile() returns, and
 * reads it back either whole or as its paragraph list. Every file access runs on ioDispatcher.
 * saveEditingArticle recreates the file on each call, so a null article leaves an empty file
 * behind. Both readers parse the file with Gson and return failures as Result.Error instead of
 * throwing. Paragraphs are never stored on their own: they are parsed from the contentData JSON
 * string inside the saved article.
 */
package app.article.local

import app.util.AppStorage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenlenex.hxxfapp.model.bean.ArticleDetails
import com.fenlenex.hxxfapp.model.bean.ArticleParagraph
import com.fenlenex.hxxfapp.model.bean.Result
import data.api.ArticleDetailsSource
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.internal.closeQuietly
import okio.BufferedSink
import okio.BufferedSource
import okio.buffer
import okio.sink
import okio.source
import java.util.NoSuchElementException
import javax.xml.transform.TransformerException

/**
 * 文章详情页面的本地数据源[ArticleDetailsSource]的具体实现类
 *
 */
class DiskArticleDetailsSource(val ioDispatcher: CoroutineDispatcher = Dispatchers.IO): ArticleDetailsSource{
    /***
     *函数说明：保存编辑文章的内容，达到缓存效果
     **/
    override suspend fun saveEditingArticle(articleDetails: ArticleDetails?) {
        withContext(this.ioDispatcher){

            val file = AppStorage.getEditingFile()
            // The old file is deleted before the write, so its previous content is lost even if
            // the write below fails.
            if (file.exists()) {
                file.delete()
            }else{
                // The parent directory may be missing only before the first save, so it is created
                // here.
                if (file.parentFile != null && !file.parentFile!!.exists()){
                    file.parentFile!!.mkdirs()
                }
            }
            // The file is created even when articleDetails is null, so a later read finds an empty
            // file rather than reporting that no file exists.
            file.createNewFile()

            articleDetails?.run {
                var sink: BufferedSink? = null
                try {
                    sink = file.sink().buffer()
                    // this@run is the article itself, and Gson serializes all of it, including the
                    // contentData string.
                    val json = Gson().toJson(this@run)
                    sink.writeUtf8(json)
                    sink.flush()
                }catch (e:Exception){
                    // Write errors are only printed, so the caller sees the save complete
                    // normally.
                    e.printStackTrace()
                }finally {
                    sink?.closeQuietly()
                }
            }
        }
    }
    /***
     *函数说明：本地数据源不单独保存段落，空实现
     **/
    override suspend fun saveEditingParagraphs(paragraphs: List<ArticleParagraph>) {

    }

    /***
     *函数说明：从缓存文件读取正在编辑的文章段落
     **/
    override suspend fun getEditingParagraphs(): Result<List<ArticleParagraph>> {
        return withContext(this.ioDispatcher){
            val file = AppStorage.getEditingFile()
            if (!file.exists()) {
                // A missing file is reported as an error result, not as an empty list.
                return@withContext Result.Error(NoSuchElementException("保存文件不存在"));
            }

            var source: BufferedSource? = null
            try {
                source = file.source().buffer()
                val json = source.readUtf8()
                val gson = Gson();
                // Gson returns null for an empty file, so reading contentData then throws, and the
                // catch turns that into an error.
                val articleDetails = gson.fromJson(json, ArticleDetails::class.java);
                return@withContext if (articleDetails.contentData == null) {
                    Result.Success(mutableListOf<ArticleParagraph>())
                } else {
                    // contentData holds the paragraphs as JSON text and is parsed a second time.
                    // The TypeToken keeps the List element type as ArticleParagraph.
                    Result.Success(gson.fromJson<List<ArticleParagraph>>(articleDetails.contentData, object : TypeToken<List<ArticleParagraph>>() {}.type));
                }
            }catch (e: Exception){
                // Any read or parse failure is wrapped in a TransformerException.
                return@withContext Result.Error(TransformerException(e));
            }finally {
                source?.closeQuietly()
            }
        }

    }

    /***
     *函数说明：从缓存文件读取正在编辑的文章
     **/
    override suspend fun getEditingArticle(): Result<ArticleDetails> {
        return withContext(this.ioDispatcher){
            val file = AppStorage.getEditingFile()
            if (!file.exists()) {
                return@withContext Result.Error(NoSuchElementException("保存文件不存在"));
            }

            var source: BufferedSource? = null
            try {
                source = file.source().buffer()
                val json = source.readUtf8()
                val gson = Gson();
                val articleDetails: ArticleDetails? = gson.fromJson(json, ArticleDetails::class.java)
                // A null result here means the file exists but is empty, for example after saving
                // a null article.
                return@withContext if (articleDetails == null) {
                    Result.Error(NoSuchElementException("保存文件内容为空"))
                } else {
                    Result.Success(articleDetails)
                }
            }catch (e: Exception){
                return@withContext Result.Error(TransformerException(e));
            }finally {
                source?.closeQuietly()
            }
        }

    }

}
