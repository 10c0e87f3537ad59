package app.html

import l.b.f.h_2

object StyleAdjuster {

    fun adjustStyle(
        el: h_2,
        depth: Int
    ) {
        if (depth == 0) {
            if (el.M0() !in HtmlTags.BLOCK_TAGS && el.M0() !in HtmlTags.TABLE_TAGS) {
                el.N0("p")
            }
        } else {
            if (el.M0() == "a") {
                el.N0("span")
            }
        }
        if (el.M0() in HtmlTags.HEADING_TAGS) {
            if (el.M0() != "h2") {
                el.N0("h2")
            }
        }
        val styleAttr = el.g().w("style")
        var styleBuff: String = ""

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
        el.m0()
        val newStyle = run {
            when {
                el.M0() == "p" || el.M0() == "div" ||
                        el.M0() == "sub" || el.M0() == "sup" ||
                        el.M0() == "small" || el.M0() == "big" -> StyleRegexes.blockPrefix + styleBuff
                el.M0() == "span" -> StyleRegexes.spanPrefix + styleBuff
                el.M0() == "ol" || el.M0() == "ul" -> StyleRegexes.listPrefix + styleBuff
                el.M0() == "li" -> StyleRegexes.itemPrefix + styleBuff
                el.M0() == "h2" -> StyleRegexes.headingPrefix + styleBuff
                else -> styleAttr
            }
        }
        el.g0("style", newStyle)
    }
}
