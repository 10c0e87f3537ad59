/*
 * Declares fetching version entries as a list of VersionInfo.
 */
package data.api

import com.fenlenex.hxxfapp.model.bean.Result
import com.fenlenex.hxxfapp.model.bean.VersionInfo

/**
 * 检查版本更新
 */
interface VersionApi {

    suspend fun getVersions(): Result<List<VersionInfo>>
}
