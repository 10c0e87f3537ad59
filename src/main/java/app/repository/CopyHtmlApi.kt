/*
 * Declares reading copy HTML as a Result and updating it by id, with no result returned.
 */
package app.repository

import com.fenlenex.hxxfapp.model.bean.CopyHtmlResult
import com.fenlenex.hxxfapp.model.bean.Result

interface CopyHtmlApi {
    suspend fun getCopyHtml(): Result<CopyHtmlResult>
    suspend fun updateCopyHtml(id: String, content: String)
}
