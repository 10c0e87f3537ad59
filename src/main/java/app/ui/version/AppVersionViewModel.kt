/*
 * Exposes APK update checking and downloading to the UI through LiveData. checkForAppUpdate
 * fetches the available APK versions on the main dispatcher and picks the highest with
 * compareVersions. If that version is newer it goes to versionLive; otherwise a status goes to
 * checkStatusLive. downloadApk then fetches a file, sending percentages to progressLive and the
 * outcome to downloadStatusLive.
 */
package app.ui.version

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.attributes.downloadFileWithRetry
import app.attributes.isVersionGreater
import app.attributes.logDebug
import app.repository.AppVersionRepository
import app.repository.AvailableVersionSource
import com.fenlenex.hxxfapp.model.bean.CheckLiveStatus
import com.fenlenex.hxxfapp.model.bean.Result
import com.fenlenex.hxxfapp.model.bean.VersionInfo
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AppVersionViewModel(
    private val repository: AvailableVersionSource = AppVersionRepository.getInstance()
) : ViewModel() {
    private val versionData: MutableLiveData<VersionInfo> = MutableLiveData()
    val versionLive: LiveData<VersionInfo> = versionData
    private val checkStatus: MutableLiveData<CheckLiveStatus> = MutableLiveData()
    val checkStatusLive: LiveData<CheckLiveStatus> = checkStatus
    private val downloadStatus: MutableLiveData<CheckLiveStatus> = MutableLiveData()
    val downloadStatusLive: LiveData<CheckLiveStatus> = downloadStatus
    private val progress: MutableLiveData<Int> = MutableLiveData()
    val progressLive: LiveData<Int> = progress

    /**
     * Orders two entries only by isVersionGreater on their version strings: 1 when v1 is greater,
     * -1 when v2 is, and 0 when neither is, so equal strings tie.
     */
    private fun compareVersions(v1: VersionInfo, v2: VersionInfo): Int {
        return if (v1.version.isVersionGreater(v2.version)) {
            1
        } else if (v2.version.isVersionGreater(v1.version)) {
            -1
        } else {
            0
        }
    }

    fun checkForAppUpdate(currVersion: String) {
        GlobalScope.launch(Dispatchers.Main) {
            logDebug("checkForAppUpdate", "AppVerVM")
            val appResult = repository.getAvailableApkVersions()
            logDebug("checkForAppUpdate appResult: $appResult", "AppVerVM")
            if (appResult is Result.Success) {
                val appVersionList = appResult.data
                // An empty list yields null here, which falls through to CheckNoAvailable below.
                val maxVersion = appVersionList.maxWithOrNull { a, b -> compareVersions(a, b) }
                logDebug("checkForAppUpdate maxVersion: $maxVersion", "AppVerVM")
                // A newer version is reported only through versionData, and checkStatus is left
                // unchanged in that case, so observers must watch both streams.
                if (maxVersion != null && maxVersion.version.isVersionGreater(currVersion)) {
                    versionData.value = maxVersion
                } else {
                    checkStatus.value = CheckLiveStatus.CheckNoAvailable
                }
            } else {
                (appResult as Result.Error).exception.printStackTrace()
                // Every error result is reported the same way, after its stack trace is printed.
                checkStatus.value = CheckLiveStatus.Failed
            }
        }
    }

    fun downloadApk(url: String, storePath: File) {
        downloadFileWithRetry(url, storePath, { percent ->
            logDebug("downloadApk onProgressChange $percent", "AppVerVM")
            // Uses postValue instead of setting value, so these callbacks may be invoked from any
            // thread.
            progress.postValue(percent)
        }, { isSuccess ->
            logDebug("downloadApk onFinished $isSuccess", "AppVerVM")
            if (isSuccess) {
                downloadStatus.postValue(CheckLiveStatus.Finished)
            } else {
                downloadStatus.postValue(CheckLiveStatus.Failed)
            }
        })
    }

    companion object {
    }
}
