/*
 * Holds the values for marking a clue task: only id is required, and every other field defaults to
 * null, so a caller can set just the fields it has.
 */
package com.fenlenex.hxxfapp.model.bean

/**
 * Fields are var, so an instance can be filled in after construction; the generated equals covers
 * all fifteen properties, comparing imgUrl by its list contents.
 */
data class MarkClueTaskParams (
        var id: String,
        var addWeChatFlag: String? = null,       // 已加微信
        var age: String? = null,  //  年龄
        var customerLevel: String? = null, //  客户级别
        var dealStatus: String? = null, //  成交状态
        var followup: String? = null,//  回访状态
        var name: String? = null,//  客户名称
        var phone: String? = null,//  客户手机号
        var remarks: String? = null,//  备注
        var sex: String? = null,//  性别
        var signStatus: String? = null,//  签单状态
        var signStatusRemark: String? = null,//  签单状态备注
        var imgUrl: List<String>? = null,
        var isConnect: String? = null,
        var customerLeaveInfoId: String? = null
)
