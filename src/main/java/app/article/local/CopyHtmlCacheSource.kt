/*
 * Keeps the latest clipboard plain text and HTML in memory, together with the outcome of
 * simplifying the HTML through HtmlSimplifier. setClipboardContent replaces the entry and parses
 * it inside the same call. getCopyHtml returns copy() of the entry, or an error if nothing has
 * been set.
 */
package app.article.local

import com.fenlenex.hxxfapp.model.bean.CopyHtmlResult
import com.fenlenex.hxxfapp.model.bean.Result
import app.attributes.logDebug
import app.html.HtmlSimplifier
import data.api.CopyHtmlSource

class CopyHtmlCacheSource : CopyHtmlSource {

    private var copyHtml: CopyHtmlResult? = null

    override suspend fun getCopyHtml(): Result<CopyHtmlResult> {
        return copyHtml?.let {
            Result.Success(it.copy())
        } ?: Result.Error(
            NoSuchElementException("找不到复制的内容")
        )
    }

    override suspend fun setClipboardContent(plainText: String, rawHtml: String) {
        "setNewContentFromClipBoard plainText = $plainText, rawHtml = $rawHtml".logDebug("CacheCopySource")
        // When the text and HTML are identical to the stored entry, the entry and its parse result
        // are kept and no reparse happens.
        if (this.copyHtml?.rawHtml == rawHtml && this.copyHtml?.plainText == plainText) return
        val newCopyHtml = CopyHtmlResult(plainText, rawHtml)
        // The entry is stored before parsing, so it exists even when simplification fails. Its
        // parse fields are filled in on this same object.
        this.copyHtml = newCopyHtml
        // parseState: 1 = 解析失败, 2 = 解析成功
        if (rawHtml.isBlank()) {
            newCopyHtml.parseState = 1
            return
        }
        try {
            "setNewContentFromClipBoard parseStart".logDebug("CacheCopySource")
            val simplifyHtml = HtmlSimplifier.simplifyHtml(rawHtml)
            "setNewContentFromClipBoard parseEnd".logDebug("CacheCopySource")
            // A null result counts as failure. Otherwise first becomes parseTagName and second
            // becomes parseResult.
            if (simplifyHtml != null) {
                newCopyHtml.parseState = 2
                newCopyHtml.parseResult = simplifyHtml.second
                newCopyHtml.parseTagName = simplifyHtml.first
            } else {
                newCopyHtml.parseState = 1
            }
        } catch (e: Exception) {
            e.printStackTrace()
            newCopyHtml.parseState = 1
        }
    }

    companion object
}
