package com.fenlenex.hxxfapp.model.bean

/**
 * 文章结果：文章保存 响应结果 id
 *
 * 文章信息：
 *   articleCode 文章code
 * coverImg 封面图
 *   id
 * resourceInfo 视频文章，可编辑的资源信息
 *   resourceUrl 视频文章封面帧图
 *   status 1 待会议审核，2 审核通过 已发布，3 审核拒绝
 *   type 1 图文，2 视频
 */
data class ArticleSaveResult(
    val articleCode: Long = 0,
    val articleTextScanResult: List<PoliticalIncorrectnessResult> = arrayListOf(),
    val contentType: Int = 1,
    val contentUrl: String? = null,
    val coverImg: String = "",
    val description: String = "",
    val id: Long = 0,
    val resourceInfo: String = "", //{"1280_720":"..."}
    val resourceUrl: String = "",
    val status: Int = 1, //状态  1：待审核 2：已审核 3：已拒绝
    val title: String = "",
    val type: Int = 1 // 1 普通 2 视频
)
