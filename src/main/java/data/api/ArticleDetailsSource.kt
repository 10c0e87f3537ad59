/*
 * Declares storage for the one article being edited and its paragraphs.
 */
package data.api

import com.fenlenex.hxxfapp.model.bean.ArticleDetails
import com.fenlenex.hxxfapp.model.bean.ArticleParagraph
import com.fenlenex.hxxfapp.model.bean.Result

/**
 * Saves return nothing, while the getters answer with a Result.
 */
interface ArticleDetailsSource {

    /**
     * 储存编辑中的文章
     */
    suspend fun saveEditingArticle(articleDetails: ArticleDetails?)

    /**
     * 储存编辑中的文章段落
     */
    suspend fun saveEditingParagraphs(paragraphList: List<ArticleParagraph>)

    /**
     * 获取编辑中的文章段落
     */
    suspend fun getEditingParagraphs(): Result<List<ArticleParagraph>>

    /**
     * 获取编辑中的文章
     */
    suspend fun getEditingArticle(): Result<ArticleDetails>
}
