/*
 * Declares paragraph operations. The three write methods return nothing, while listing and reading
 * details return Result values and take no id.
 */
package app.repository

import com.fenlenex.hxxfapp.model.bean.ArticleDetails
import com.fenlenex.hxxfapp.model.bean.ArticleParagraph
import com.fenlenex.hxxfapp.model.bean.Result

interface ArticleParagraphApi {
    suspend fun deleteParagraph(id: String?)
    suspend fun removeParagraphs(id: String?)
    suspend fun saveParagraphs(details: ArticleDetails?)
    suspend fun listParagraphs(): Result<List<ArticleParagraph>>
    suspend fun getParagraphDetails(): Result<ArticleDetails>
}
