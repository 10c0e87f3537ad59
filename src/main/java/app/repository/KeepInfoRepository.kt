package app.repository

import app.article.remote.RemoteMessageSource
import com.fenlenex.hxxfapp.model.bean.KeepInfoResult
import com.fenlenex.hxxfapp.model.bean.Result
import data.api.KeepApi

/**
 * 收藏信息仓库
 * Keep Information Repository implementation
 * 
 * @property remoteSource 收藏信息API数据源
 */
class KeepInfoRepository(private val remoteSource: KeepApi) : KeepInfoApi {

    /**
     * This repository does not extend BaseRepository, unlike the others here; the shared instance
     * is built on first use.
     */
    companion object {
        private val instance by lazy { KeepInfoRepository(RemoteMessageSource.getInstance()) }
        
        /**
         * 获取仓库单例实例
         * Get repository singleton instance
         */
        fun getInstance(): KeepInfoApi = instance
    }

    /**
     * 获取收藏信息列表
     * Get keep information list
     * 
     * @param keepId 收藏ID（可选）
     * @param pageSize 页面大小
     * @return 收藏信息结果列表
     */
    override suspend fun getKeepInfoList(keepId: String?, pageSize: String): Result<List<KeepInfoResult>> {
        // Overrides inherit the interface's default values, so callers through KeepInfoApi get
        // pageSize "15" and a null keepId when they omit them.
        return remoteSource.getKeepList(keepId, pageSize)
    }

    /**
     * 移除收藏信息
     * Remove keep information
     * 
     * @param id 收藏ID
     * @return 操作结果
     */
    override suspend fun removeKeepInfo(id: String): Result<Unit> {
        // Deletion is by the id given; the remote Result is returned unchanged.
        return remoteSource.deleteKeep(id)
    }
}
