/*
 * Normalizes one element's tag and rewrites its style attribute. Only the font and margin
 * declarations matched by StyleRegexes are kept, behind a prefix chosen by tag. It is called for
 * each element with its depth from the component root.
 */
package app.html

import org.jsoup.nodes.Element

object StyleAdjuster {

    fun adjustStyle(
        el: Element,
        depth: Int
    ) {
        // Component roots become p unless they are block or table tags; nested links become span,
        // so no a tag remains below a root.
        if (depth == 0) {
            if (el.tagName() !in HtmlTags.BLOCK_TAGS && el.tagName() !in HtmlTags.TABLE_TAGS) {
                el.tagName("p")
            }
        } else {
            if (el.tagName() == "a") {
                el.tagName("span")
            }
        }
        // Every heading level is collapsed to h2, including roots renamed above.
        if (el.tagName() in HtmlTags.HEADING_TAGS) {
            if (el.tagName() != "h2") {
                el.tagName("h2")
            }
        }
        val styleAttr = el.attributes().get("style")
        var styleBuff: String = ""

        // Font matches come before margin matches in styleBuff, each followed by a semicolon.
        StyleRegexes.fontPattern.matcher(styleAttr).let { m ->
            while (m.find()) {
                styleBuff += m.group() + ";"
            }
        }
        StyleRegexes.marginPattern.matcher(styleAttr).let { m ->
            while (m.find()) {
                styleBuff += m.group() + ";"
            }
        }
        // All attributes are removed, not only style, so the original style must already be held
        // in styleAttr.
        el.clearAttributes()
        // Tags outside the listed cases, such as table tags, get their original style back
        // unchanged instead of the filtered one.
        val newStyle = run {
            when {
                el.tagName() == "p" || el.tagName() == "div" ||
                        el.tagName() == "sub" || el.tagName() == "sup" ||
                        el.tagName() == "small" || el.tagName() == "big" -> StyleRegexes.blockPrefix + styleBuff
                el.tagName() == "span" -> StyleRegexes.spanPrefix + styleBuff
                el.tagName() == "ol" || el.tagName() == "ul" -> StyleRegexes.listPrefix + styleBuff
                el.tagName() == "li" -> StyleRegexes.itemPrefix + styleBuff
                el.tagName() == "h2" -> StyleRegexes.headingPrefix + styleBuff
                else -> styleAttr
            }
        }
        el.attr("style", newStyle)
    }
}
