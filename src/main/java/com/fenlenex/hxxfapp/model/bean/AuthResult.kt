package com.fenlenex.hxxfapp.model.bean

/**
 * 用户的权限信息
 * headImg 微信返回的头像
 * id 用户id
 * name
 * tenantInfos 授权机构列表
 * phone 手机号
 * tenantId 当前已选机构
 * wechatOpenAppId
 */
data class AuthResult(
    val appId: String = "",
    var contentSource: String = "",
    var headImg: String? = "",
    var id: String = "",
    var name: String? = "",
    var phone: String? = "",
    //当前选中
    var tenantId: String = "",
    var tenantInfos: List<TenantInfo> = ArrayList(),
    var wechatOpenAppId: String = "",
    var activeTenantId: String? = ""
)
