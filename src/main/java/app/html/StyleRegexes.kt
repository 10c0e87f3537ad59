/*
 * Holds the patterns that pick inline style declarations to keep when pasting HTML, plus fixed CSS
 * strings prepended to styles of blocks, lists, list items and headings.
 */
package app.html

import java.util.regex.Pattern

/**
 * 粘贴 HTML 时保留的行内样式,以及各类元素的基础样式
 */
object StyleRegexes {
    // 保留的字体样式声明: font-size / font-weight / font-style / color / text-align ...
    val fontPattern: Pattern = Pattern.compile("(?<![-\\w])(font-(size|weight|style)|color|text-align|text-decoration)\\s*:\\s*[^;]+")
    // 保留的外边距声明
    val marginPattern: Pattern = Pattern.compile("(?<![-\\w])margin(-(top|bottom|left|right))?\\s*:\\s*[^;]+")

    const val blockPrefix = "line-height:1.75;"
    const val spanPrefix = ""
    const val listPrefix = "padding-left:2em;"
    const val itemPrefix = "line-height:1.75;"
    const val headingPrefix = "font-size:18px;font-weight:bold;"
}
