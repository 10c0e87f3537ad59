/*
 * Reverses JSON string escapes with Apache Commons Text, so a backslash-n pair becomes a newline.
 */
package app.article.common

import org.apache.commons.text.StringEscapeUtils

fun String.unescapeJson(): String = StringEscapeUtils.unescapeJson(this)
