/*
 * Parses HTML, splits it into components with filterElements and NeedsWrapPredicate, then unwraps
 * and restyles each one. Returns null if no component is left. Otherwise it returns a tag name and
 * inner HTML: the single component's own tag, or span when several are joined.
 */
package app.html

import org.jsoup.Jsoup

object HtmlSimplifier {

    /**
     * 将含有大量行内标签的 HTML 转换为简化版本
     */
    fun simplifyHtml(html: String): Pair<String, String>? {
        val doc = Jsoup.parse(html)
        // The first child of a Jsoup document is the html root element, not body.
        val body = doc.children()[0]
        val components = body.filterElements(NeedsWrapPredicate)

        components?.forEach { child ->
            child.unwrapRedundant()
            // Depth 0 marks each component root, where StyleAdjuster renames non-block tags to p.
            child.forEachElementRecursive(0) { element, depth ->
                StyleAdjuster.adjustStyle(element, depth)
            }
        }
        if (components.isNullOrEmpty()) {
            return null
        }
        val spanElements = components.let { es ->
            val span = doc.createElement("span")
            if (es.size == 1) {
                val h = es[0]
                return@let h.tagName() to h.html()
            }
            es.forEach {
                span.appendChild(it)
            }
            "span" to span.html()
        }
        return spanElements
    }
}
