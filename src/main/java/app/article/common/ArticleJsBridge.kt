/*
 * Bridges page JavaScript to a weakly held SelectionListener, and builds javascript: URLs that
 * push article data and card results into the page.
 */
package app.article.common

import android.webkit.JavascriptInterface
import java.lang.ref.WeakReference

internal class ArticleJsBridge(interactionImpl: SelectionListener) {
    private val interactionRef = WeakReference(interactionImpl)

    @JavascriptInterface
    fun onBCIncludedSelectionChange(text: String) {
        // Only the string "1" counts as included; any other value gives false.
        interactionRef.get()?.onIncludedChanged(text == "1")
    }

    companion object {
        fun loadArticleDataScript(articleDetails: String) = "javascript:articleData($articleDetails)"
        fun cardResultScript(success: Boolean) = "javascript:cardResult(${ if(success) 1 else 2 })"
    }
}
