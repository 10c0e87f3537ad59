package com.fenlenex.hxxfapp.model.bean

/**
 * 文章草稿
 */
data class ArticleDraftRecord(
    var id: Long = 0,
    var coverImg: String? = "",
    var title: String? = "",
    var createTime: Long = 0
)
