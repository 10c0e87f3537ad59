/*
 * Holds one article's text, counters, timestamps and integer status codes as a mutable data class;
 * the generated equals, hashCode and copy use every one of these properties.
 */
package com.fenlenex.hxxfapp.model.bean

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor; nullable
 * fields start at zero or empty rather than null.
 */
data class ArticleRecord(
    var auditStatus: Int? = 0,
    var auditUser: Long? = 0L,
    var contentType: Int = 1,
    var coverImg: String? = "",
    var createTime: Long = 0L,
    var createUser: Long = 0L,
    var customerCount: Long? = 0L,
    var deleted: Int? = 0,
    var description: String = "",
    var id: Long = 0L,
    var objectId: Long? = 0L,
    var objectType: Long? = 0L,
    var organizationName: String? = "",
    var publishTime: Long? = 0L,
    var resourceInfo: String = "",
    var resourceUrl: String? = "",
    var scanCount: Int = 0,
    var shareCount: Long = 0L,
    var status: Int = 1,
    var suggestionEnums: Int? = 0,
    var title: String = "",
    var top: Int = 0,
    var type: Int = 0,
    var updateTime: Long? = 0L
)
