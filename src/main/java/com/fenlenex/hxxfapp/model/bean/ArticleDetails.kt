package com.fenlenex.hxxfapp.model.bean

import java.io.Serializable

/**
 * 文章详情(私有文章、公共文章与编辑中的文章共用)
 */
data class ArticleDetails(
    var auditStatus: Int? = 0,
    var content: String? = "",
    var contentData: String? = "",//段落JSON
    var contentType: Int = 1,
    var coverImg: String? = "",
    var createTime: Long = 0,
    var createUserId: Long = 0,
    var createUserImg: String? = "",
    var createUserName: String = "",
    var createUserPhoneNumber: String? = "",
    var description: String = "",
    var id: Long = 0,
    var publishTime: Long = 0,
    var resourceInfo: String = "",
    var resourceUrl: String = "",//转载原文地址(API 的 articleUrl)
    var status: Int = 1,
    var title: String = "",
    var type: Int = 1,
    var scanCustomerCount: Int = 0,
    var shareCount: Long = 0,
    var source: String? = null,//来源
    var isOriginal: Int = 1
) : Serializable
