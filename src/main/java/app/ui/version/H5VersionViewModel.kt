/*
 * Manages the downloadable H5 package: checking for a newer one, downloading it, unzipping it and
 * recording in shared preferences whether an unpacked version is usable. checkForH5Update stores
 * the server's version list and remembers the first entry's version. downloadH5Package fetches the
 * archive, and unzipFile unpacks it and then persists the remembered version. isH5Available reads
 * the stored flag, version and list back, so it is true only after an unzip finished and the
 * stored version is still listed. Progress and status go to separate LiveData streams.
 */
package app.ui.version

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.attributes.downloadFileWithRetry
import app.attributes.logDebug
import app.repository.VersionListSource
import app.repository.VersionRepository
import app.util.AppStorage
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.model.bean.CheckLiveStatus
import com.fenlenex.hxxfapp.model.bean.Result
import com.fenlenex.hxxfapp.model.bean.VersionInfo
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class H5VersionViewModel(
    private val repository: VersionListSource = VersionRepository.getInstance()
) : ViewModel() {
    private val h5versions: MutableLiveData<Pair<String, VersionInfo>> = MutableLiveData()
    val h5VersionsLive: LiveData<Pair<String, VersionInfo>> = h5versions

    private val unzipStatus: MutableLiveData<CheckLiveStatus> = MutableLiveData()
    val unzipStatusLive: LiveData<CheckLiveStatus> = unzipStatus

    private val downloadStatus: MutableLiveData<CheckLiveStatus> = MutableLiveData()
    val downloadStatusLive: LiveData<CheckLiveStatus> = downloadStatus

    private val progress: MutableLiveData<Int> = MutableLiveData()
    val progressLive: LiveData<Int> = progress

    private val checkStatus: MutableLiveData<CheckLiveStatus> = MutableLiveData()
    var checkStatusLive: LiveData<CheckLiveStatus> = checkStatus

    private val unzipProgress: MutableLiveData<Int> = MutableLiveData()
    val unzipProgressLive: LiveData<Int> = unzipProgress

    /**
     * Holds the version chosen by the last checkForH5Update, which unzipFile persists. An unzip
     * before any successful check stores an empty version and leaves the package marked unusable.
     */
    private var localVersion: String = ""

    private fun readH5Version(): String {
        // Falls back to the built-in default when no version has been saved yet.
        return App.preferences.getString("h5_version", "1.7.03")!!
    }

    fun isH5Available(): Boolean {
        val unZipped = App.preferences.getBoolean("unzipped", false)
        val localVersions = App.preferences.getStringSet("h5_available_version", HashSet())
        // Both conditions must hold: the unzipped flag from the last saveLocalVersion, and the
        // stored version being in the list from the last check, which an error clears.
        return unZipped && localVersions!!.contains(readH5Version())
    }

    fun downloadH5Package(url: String, storePath: File) {
        downloadFileWithRetry(url, storePath, { percent ->
            progress.postValue(percent)
        }, { isSuccess ->
            if (isSuccess) {
                downloadStatus.postValue(CheckLiveStatus.Finished)
            } else {
                downloadStatus.postValue(CheckLiveStatus.Failed)
            }
        })
    }

    fun unzipFile(zipFile: String, location: String) {
        GlobalScope.launch(Dispatchers.Main) {
            // Clears the unzipped flag first, synchronously, so an unzip that stops part way
            // leaves isH5Available false.
            saveLocalVersion("")
            var unzipFailed = false
            AppStorage.unzip(
                    zipFile,
                    location
            ) { total, progress, _ ->
                if (total <= 0) {
                    unzipFailed = true
                    checkStatus.value = CheckLiveStatus.Failed
                } else {
                    unzipProgress.value = (progress.toDouble() / total * 100).toInt()
                }
            }
            // The flag is read after unzip returns, so only callbacks made by then are counted.
            if (!unzipFailed) {
                saveLocalVersion(localVersion)
                checkStatus.value = CheckLiveStatus.Finished
            }
        }
    }

    fun checkForH5Update(currVersion: String) {
        logDebug("checkForH5Update", "H5VersionVM")
        GlobalScope.launch(Dispatchers.Main) {
            logDebug("checkForH5Update launch", "H5VersionVM")
            val versionListResult = repository.getVersionList()
            logDebug("checkForH5Update versionList = $versionListResult", "H5VersionVM")
            if (versionListResult is Result.Success) {
                val versionList = versionListResult.data
                // Stores every listed version, so isH5Available checks against the latest server
                // list.
                saveAvailableVersions(HashSet(versionList.map {
                    it.version
                }))
                // True when no listed version equals currVersion.
                val unZipped = versionList.map { info -> info.version }
                        .none {
                            it == currVersion
                        }
                if (versionList.isEmpty().not() && unZipped) {
                    // Offers the first entry, not the highest, paired with the current version;
                    // its version is kept for unzipFile.
                    h5versions.value = Pair(currVersion, versionList[0])
                    localVersion = versionList[0].version
                } else {
                    unzipStatus.value = CheckLiveStatus.CheckNoAvailable
                }
            } else {
                (versionListResult as Result.Error).exception.printStackTrace()
                // Clearing the set on error makes isH5Available return false until a later
                // successful check.
                saveAvailableVersions(HashSet())
                unzipStatus.value = CheckLiveStatus.Failed
            }
        }
    }

    private fun saveLocalVersion(version: String) {
        val edit = App.preferences.edit()
        if (version.isEmpty()) {
            // An empty version only clears the flag and keeps the previous h5_version value.
            edit.putBoolean("unzipped", false)
        } else {
            edit.putBoolean("unzipped", true)
            edit.putString("h5_version", version)
        }
        edit.commit() // 设为同步接口，文件IO可以保证数据落到磁盘
    }

    private fun saveAvailableVersions(newVersions: Set<String>) {
        val edit = App.preferences.edit()
        edit.putStringSet("h5_available_version", newVersions)
        // apply writes asynchronously, but reads from the same preferences see the new set at
        // once.
        edit.apply()
    }

    companion object {
    }
}
