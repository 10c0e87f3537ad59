package app.html

import l.b.f.h_2

object NeedsWrapPredicate : (h_2) -> Boolean {

    override fun invoke(element: h_2): Boolean {
        val tag = element.B0()
        if (HtmlTags.TABLE_TAGS.contains(tag) || HtmlTags.BLOCK_TAGS.contains(tag) || tag == "br") {
            return false
        }
        if (!element.P0().isNullOrEmpty()) {
            return false
        }
        if (tag == "button") {
            return true
        }
        val pTag = element.k0()?.any { it.B0() == "p" } == true
        if (pTag) {
            return true
        }
        // 所有子元素都不直接包含文字
        val noTextChildren = element.k0()?.all { it.P0().isNullOrEmpty() } == true
        return noTextChildren
    }
}
