/*
 * Tag-name lists that decide wrapping in NeedsWrapPredicate and renaming and styling in
 * StyleAdjuster.
 */
package app.html

object HtmlTags {
    val HEADING_TAGS = arrayOf("h1", "h2", "h3", "h4", "h5", "h6")
    val BLOCK_TAGS = arrayOf("p", "ol", "li", "ul", "span") + HEADING_TAGS
    val TABLE_TAGS = arrayOf("table", "thead", "tfoot", "tbody", "tr", "th", "td")
}
