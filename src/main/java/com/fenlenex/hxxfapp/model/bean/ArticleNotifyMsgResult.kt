package com.fenlenex.hxxfapp.model.bean

/**
 * 文章通知
 */
data class ArticleNotifyMsgResult(
        val contentType: String?,
        val description: String?,
        val id: Long?,
        val label: String?,
        val objectId: Long? = 0,
        val pushTime: Long? = 0,
        val status: Int?,
        val title: String?
)
