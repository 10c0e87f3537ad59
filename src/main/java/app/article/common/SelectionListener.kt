/*
 * Receives the included flag that ArticleJsBridge decodes from the page's selection callback.
 */
package app.article.common

interface SelectionListener {
    fun onIncludedChanged(isContained: Boolean)
}
