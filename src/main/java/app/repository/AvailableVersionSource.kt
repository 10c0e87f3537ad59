/*
 * Abstracts where APK versions come from, as a Result-wrapped list.
 */
package app.repository

import com.fenlenex.hxxfapp.model.bean.Result
import com.fenlenex.hxxfapp.model.bean.VersionInfo

/**
 * 可选 APK 版本来源抽象。
 */
interface AvailableVersionSource {
    suspend fun getAvailableApkVersions(): Result<List<VersionInfo>>
}
