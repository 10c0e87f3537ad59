/*
 * Holds one private article record, with a default value for every field, and converts it into an
 * ArticleDetails by passing its fields in order and replacing some null values with defaults.
 */
package com.fenlenex.hxxfapp.model.bean

data class PrivateArticleRecord(
    var auditStatus: Int? = 0,
    var content: String? = "",
    var contentData: String? = "",
    var contentType: Int = 1,
    var coverImg: String? = "",
    var createTime: Long = 0,
    var createUserId: Long = 0,
    var createUserImg: String? = "",
    var createUserName: String? = "",
    var createUserPhoneNumber: String? = "",
    var description: String = "",
    var id: Long = 0,
    var publishTime: Long? = 0,
    var resourceInfo: String = "",
    var resourceUrl: String? = "",
    val scanCustomerCount: Int = 0,
    val shareCount: Long = 0,
    val simpleContent: String = "",
    var status: Int = 1,
    var title: String = "",
    val top: Int = 0
) {
    /**
     * Arguments are positional, so their order must match the ArticleDetails constructor. A null
     * createUserName or resourceUrl becomes an empty string, a null publishTime becomes 0, and top
     * and simpleContent are not passed.
     */
    fun toArticleDetails():ArticleDetails = ArticleDetails(
        auditStatus,
        content,
        contentData,
        contentType,
        coverImg,
        createTime,
        createUserId,
        createUserImg,
        createUserName ?: "",
        createUserPhoneNumber,
        description,
        id,
        publishTime ?: 0,
        resourceInfo,
        resourceUrl ?: "",
        status,
        title,
        1, //私有文章类型。
        scanCustomerCount,
        shareCount,
    )


}
