package app.repository

import app.article.remote.RemoteH5VersionSource
import com.fenlenex.hxxfapp.model.bean.Result
import com.fenlenex.hxxfapp.model.bean.VersionInfo
import data.api.VersionListApi

class VersionRepository(private val remoteSource: VersionListApi) : BaseRepository(), VersionListSource {

    companion object {
        private val instance by lazy { 
            VersionRepository(RemoteH5VersionSource.lazyInstance) 
        }
        
        /**
         * 获取仓库单例实例
         */
        fun getInstance(): VersionRepository = instance
    }

    override suspend fun getVersionList(): Result<List<VersionInfo>> {
        return safeApiCall(
            call = { remoteSource.getVersionList() },
            errorMessage = "获取App版本失败"
        )
    }
}
