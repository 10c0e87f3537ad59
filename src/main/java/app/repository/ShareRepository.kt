package app.repository

import app.article.remote.RemoteShareInfoSource
import com.fenlenex.hxxfapp.model.bean.AddShareResult
import com.fenlenex.hxxfapp.model.bean.Result
import data.api.ShareApi as ShareRemoteApi

/**
 * 分享仓库实现
 * Share repository implementation
 * 
 * 负责分享信息的添加和管理
 * Responsible for share information addition and management
 */
class ShareRepository(private val remoteSource: ShareRemoteApi) : BaseRepository(), ShareApi {

    /**
     * One shared instance over the remote share source, created on first use.
     */
    companion object {
        private val instance by lazy { ShareRepository(RemoteShareInfoSource.getInstance()) }
        
        /**
         * 获取分享仓库单例实例
         * Get share repository singleton instance
         */
        fun getInstance(): ShareApi = instance
    }

    /**
     * 添加分享信息
     * Add share information
     *
     * @param id 分享ID / Share ID
     * @param targetId 目标ID / Target ID
     * @param targetType 目标类型 / Target type
     * @param title 标题 / Title
     * @param content 内容 / Content
     * @param link 链接 / Link
     * @param thumbUrl 缩略图URL / Thumbnail URL
     * @param summary 摘要 / Summary
     * @param imgInfo 图片信息 / Image information
     * @return 分享结果 / Share result
     */
    override suspend fun addShare(
        id: String,
        targetId: String,
        targetType: Int,
        title: String,
        content: String,
        link: String,
        thumbUrl: String,
        summary: String,
        imgInfo: String
    ): Result<AddShareResult> {
        // A fixed 1 is inserted as the third argument, between targetId and targetType; callers
        // cannot change it. targetType defaults to 0 through ShareApi.
        return remoteSource.addShare(id, targetId, 1, targetType, title, content, link, thumbUrl, summary, imgInfo)
    }
}
