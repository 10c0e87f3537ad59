/*
 * Holds a mutable client record and converts it into a ClueTaskResult or into MarkClueTaskParams
 * for an update. Each conversion reads only the current field values, so the two can be called in
 * any order.
 */
package com.fenlenex.hxxfapp.model.bean

data class ClientResult(
    var addWeChatFlag: Int? = null,
    var age: Int? = -1,
    var canAxbGetPhoneB: Boolean = false,
    var canAxbGetPhoneX: Boolean = false,
    var createTime: Long = 0L,
    var customerLevel: String? = "C",
    var customerName: String? = null,
    var customerType: Int? = 0,
    var dealStatus: Int? = 0,
    var extendInfos: List<ClientExtra.ClientChannelSource>? = mutableListOf(),
    var followUpInfos: List<ClueRecord>? = mutableListOf(),
    var headImg: String? = null,
    var id: Long = 0,
    var importStatus: Int? = 0,
    var language: Int? = -1,
    var name: String? = "",
    var phone: String? = "",
    var remarks: String? = "",
    var restAxbCallCount: Int = 0,
    var sex: Int? = 0,
    var signStatus: Int? = 0,
    var signStatusRemark: String? = "",
    var source: Int? = -1,
    var updateTime: Long = 0L,
    var isConnect: Int? = null,
    var phone2: String? = null,
    var canShowPhone2:Boolean? = false // 是否可以展示第二个电话
) {


    // 转成线索的结果
    fun toClueTaskResult(): ClueTaskResult {
        // A null or empty extendInfos gives null, not an empty ClientExtra. Otherwise a mutable
        // copy of the list is wrapped.
        val extrInfor =
            if (extendInfos.isNullOrEmpty()) null else ClientExtra(data = extendInfos?.toMutableList())
        // This local shadows the source property and prefers customerType. For example,
        // customerType null and source 3 gives 3, and both null gives -1.
        val source: Int = customerType ?: source ?: -1
        // Arguments up to customerName are positional, so they must follow ClueTaskResult's
        // parameter order. The literal true fills the ninth slot.
        return ClueTaskResult(
            addWeChatFlag,
            age,
            canAxbGetPhoneB,
            canAxbGetPhoneX,
            createTime,
            extrInfor,
            source,
            dealStatus,
            true,
            id,
            name,
            phone,
            remarks,
            restAxbCallCount,
            sex,
            signStatus,
            signStatusRemark,
            customerLevel,
            customerName,
            isConnect = isConnect
        )
    }

    // 转成更新所需参数
    fun toClueTaskUpdateParams(): MarkClueTaskParams {
        // If id is 0 or less it becomes "". A negative age becomes null, dealStatus -1 becomes
        // null, and a negative sex is sent as "0". The bare null fills the sixth parameter. name
        // falls back to customerName only when name is null, not when it is empty.
        return MarkClueTaskParams(
            id = if (id > 0) id.toString() else "",
            addWeChatFlag = addWeChatFlag?.toString(),
            age = if (age != null && age!! < 0) null else age?.toString(),
            customerLevel = customerLevel,
            dealStatus = dealStatus?.takeIf { -1 != it }?.toString(),
            null,
            name = name ?: customerName,
            phone = phone,
            remarks = remarks,
            sex = if (sex != null && sex!! < 0) "0" else sex?.toString(),
            signStatus = signStatus?.toString(),
            signStatusRemark = signStatusRemark,
            isConnect = isConnect?.toString()
        )
    }
}
