package app.repository

import com.fenlenex.hxxfapp.model.bean.AddShareResult
import com.fenlenex.hxxfapp.model.bean.Result

/**
 * 分享API
 * Share API interface
 * 
 * 定义分享信息管理相关的数据操作契约
 * Defines data operation contract for share information management related operations
 */
interface ShareApi {
    /**
     * 添加分享信息
     * Add share information
     * @param id 分享ID
     * @param targetId 目标ID
     * @param targetType 目标类型（默认为0）
     * @param title 标题
     * @param content 内容
     * @param link 链接
     * @param thumbUrl 缩略图URL
     * @param summary 摘要
     * @param imgInfo 图片信息
     * @return 分享结果
     */
    suspend fun addShare(
        id: String, 
        targetId: String, 
        targetType: Int = 0, 
        title: String, 
        content: String, 
        link: String, 
        thumbUrl: String, 
        summary: String, 
        imgInfo: String
    ): Result<AddShareResult>
}
