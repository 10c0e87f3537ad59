/*
 * Declares fetching the version record list as VersionInfo entries.
 */
package data.api

import com.fenlenex.hxxfapp.model.bean.Result
import com.fenlenex.hxxfapp.model.bean.VersionInfo

/**
 * 获取更新记录
 */
interface VersionListApi {

    suspend fun getVersionList(): Result<List<VersionInfo>>
}
