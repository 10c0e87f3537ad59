/*
 * Holds one client row from a search result. Defaults let a row be built when fields are missing,
 * with several nullable Int codes starting at 0 or -1. Each row owns a mutable list of its channel
 * sources.
 */
package com.fenlenex.hxxfapp.model.bean

data class ClientSearchResult (
    val id:Long,
    var headImg:String? = null,
    var customerLevel: String = "C",
    var createTime: Long = 0,
    var dealStatus:Int? = 0,
    var name: String = "",
    var sex: Int? = 0,
    var source: Int? = -1,
    var addWeChatFlag: Int? = -1,
    var isConnect: Int? = 0,
    var age: Int? = -1,
    val lastFollowUpTime:Long? = 0,      //最近跟进时间
    val followUpContent:String? = null,   //跟进内容
    var phone: String = "",
    var keywordsInfos :MutableList<ClientChannelSource> = mutableListOf()
){
     /**
      * One channel source of the client, with optional keywords, a name and a view time defaulting
      * to 0.
      */
     data class ClientChannelSource(
        var keywords: String? = null,
        var name: String = "",
        var viewTime: Long = 0
    )
}
