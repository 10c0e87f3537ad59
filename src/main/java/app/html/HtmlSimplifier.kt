package app.html

object HtmlSimplifier {

    /**
     * 将含有大量行内标签的 HTML 转换为简化版本
     */
    fun simplifyHtml(html: String): Pair<String, String>? {
        val doc = l.b.a.a(html)
        val body = doc.s0()[0]
        val components = body.filterElements(NeedsWrapPredicate)

        components?.forEach { child ->
            child.unwrapRedundant()
            child.forEachElementRecursive(0) { element, depth ->
                StyleAdjuster.adjustStyle(element, depth)
            }
        }
        if (components.isNullOrEmpty()) {
            return null
        }
        val spanElements = components.let { es ->
            val span = doc.R0("span")
            if (es.size == 1) {
                val h = es[0]
                return@let h.M0() to h.E()
            }
            es.forEach {
                span.b0(it)
            }
            "span" to span.E()
        }
        return spanElements
    }
}
