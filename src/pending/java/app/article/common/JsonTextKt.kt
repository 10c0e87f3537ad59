package app.article.common

import l.a.a.b.a

fun String.unescapeJson(): String = a.a(this)
