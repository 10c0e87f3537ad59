/*
 * Serves the version list through one lazily created repository that hands the remote call to
 * safeApiCall together with a failure message.
 */
package app.repository

import app.article.remote.RemoteH5VersionSource
import com.fenlenex.hxxfapp.model.bean.Result
import com.fenlenex.hxxfapp.model.bean.VersionInfo
import data.api.VersionListApi

class VersionRepository(private val remoteSource: VersionListApi) : BaseRepository(), VersionListSource {

    companion object {
        /**
         * Built on the first getInstance() call; Kotlin's default lazy is synchronized, so
         * concurrent first calls share one instance.
         */
        private val instance by lazy { 
            VersionRepository(RemoteH5VersionSource.getInstance()) 
        }
        
        /**
         * 获取仓库单例实例
         */
        fun getInstance(): VersionListSource = instance
    }

    override suspend fun getVersionList(): Result<List<VersionInfo>> {
        // The remote call is handed over as a lambda rather than invoked directly, as the other
        // repositories do.
        return safeApiCall(
            call = { remoteSource.getVersionList() },
            msg = "获取App版本失败"
        )
    }
}
