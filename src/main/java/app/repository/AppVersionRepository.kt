/*
 * Serves the available APK versions from one lazily built shared instance, wired to the remote
 * version source and guarded by the base class error handling.
 */
package app.repository

import data.api.VersionApi
import app.article.remote.RemoteAppVersionSource
import com.fenlenex.hxxfapp.model.bean.Result
import com.fenlenex.hxxfapp.model.bean.VersionInfo

/**
 * App 版本数据仓库。
 */
class AppVersionRepository(
    private val remoteSource: VersionApi
) : BaseRepository(), AvailableVersionSource {

    companion object {
        private val instanceLazy = lazy {
            AppVersionRepository(RemoteAppVersionSource.getInstance())
        }

        fun getInstance(): AppVersionRepository = instanceLazy.value
    }

    override suspend fun getAvailableApkVersions(): Result<List<VersionInfo>> {
        // Any exception thrown here becomes a Result.Error wrapping it under this message.
        return safeApiCall({ remoteSource.getVersions() }, "获取App版本失败")
    }
}
