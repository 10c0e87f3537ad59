/*
 * Abstracts a source of the version list, returned as a Result-wrapped VersionInfo list.
 */
package app.repository

import com.fenlenex.hxxfapp.model.bean.Result
import com.fenlenex.hxxfapp.model.bean.VersionInfo

/**
 * 版本列表来源抽象。
 */
interface VersionListSource {
    suspend fun getVersionList(): Result<List<VersionInfo>>
}
