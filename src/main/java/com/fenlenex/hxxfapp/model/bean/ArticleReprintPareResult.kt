/*
 * Holds eight string fields, each defaulting to empty, so it can be built with no arguments; three
 * of them accept null.
 */
package com.fenlenex.hxxfapp.model.bean

data class ArticleReprintPareResult(
    var author: String? = "",
    var content: String = "",
    var contentText: String = "",
    var description: String? = "",
    var img: String? = "",
    var publicSign: String = "",
    var time: String = "",
    var tittle: String = ""
)
