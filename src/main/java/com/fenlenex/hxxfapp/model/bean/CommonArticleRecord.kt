/*
 * Holds one article as a list record, with its tag data, and turns it into an ArticleDetails.
 * Unlike CommonArticleDetails it has no rich text content, so it works out contentType from
 * whether a resource URL is present and passes null where content would go.
 */
package com.fenlenex.hxxfapp.model.bean

/**
 * Each instance gets its own new empty tag lists by default, so instances never share list state.
 */
data class CommonArticleRecord(
        val articleTagInfoSimpleSet: MutableList<CommonTagInfo> = arrayListOf(),//标签信息
        val commonArticleTagValues: MutableList<Int> = arrayListOf(),//标签值
        val coverImg: String? = "",//封面
        val createTime: Long = 0,
        val createUser: Long = 0,
        val description: String? = "",
        val id: Long = 0,
        val objectId: Long? = 0,
        val objectType: Long? = 0,
        val publishTime: Long? = 0,
        val resourceInfo: String = "",//资源信息
        val resourceUrl: String? = "",//资源url
        val scanCount: Long = 0,//文章浏览量
        val scanCustomerCount: Int = 0,
        val shareCount: Long = 0,
        val status: Int = 1,//文章状态
        val title: String = "",
        val top: Int = 0,//文章置顶
        val type: Int = 1//文章类型

) {
    fun toArticleDetails(): ArticleDetails {
        var contentType = 2
        // A null, empty or whitespace-only resourceUrl such as "   " gives 2, and any non-blank
        // URL gives 1; the starting value of 2 only matters as the initializer.
        if (resourceUrl == null || resourceUrl.isBlank()) {
            contentType = 2
        } else {
            contentType = 1
        }
        // The same positional order as CommonArticleDetails.toArticleDetails is used, but the
        // second argument is null. The tag lists, objectId, objectType, scanCount and top are
        // dropped.
        return ArticleDetails(
                1,
                null,
                null,
                contentType,
                coverImg,
                createTime,
                createUser,
                "",
                "",
                "",
                description ?: "",
                id,
                publishTime ?: 0,
                resourceInfo,
                resourceUrl ?: "",
                status,
                title,
                type,
                scanCustomerCount,
                shareCount

        )
    }
}
