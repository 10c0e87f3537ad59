/*
 * Decides which elements filterElements dissolves. Table, block and br tags and any element with
 * its own text are kept. Buttons, elements with a p child, and elements whose children hold no
 * direct text are dissolved.
 */
package app.html

import org.jsoup.nodes.Element

object NeedsWrapPredicate : (Element) -> Boolean {

    override fun invoke(element: Element): Boolean {
        val tag = element.normalName()
        if (HtmlTags.TABLE_TAGS.contains(tag) || HtmlTags.BLOCK_TAGS.contains(tag) || tag == "br") {
            return false
        }
        if (!element.textNodes().isNullOrEmpty()) {
            return false
        }
        if (tag == "button") {
            return true
        }
        val pTag = element.children()?.any { it.normalName() == "p" } == true
        if (pTag) {
            return true
        }
        // 所有子元素都不直接包含文字
        val noTextChildren = element.children()?.all { it.textNodes().isNullOrEmpty() } == true
        // A childless element without text also returns true, because all() over no children is
        // true, so filterElements drops it.
        return noTextChildren
    }
}
