package app.util

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import com.fenlenex.hxxfapp.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.zip.ZipFile

/**
 * 应用的文件位置: 下载、日志、拍照、上传、编辑中的文章
 */
object AppStorage {

    /**
     * Must match the authority the FileProvider is registered under, or getUriForFile fails.
     */
    const val FILE_PROVIDER = "com.fenlenex.hxxfapp.pictest.fileprovider"

    /**
     * Falls back to internal storage when external storage is unavailable. The directory is
     * created on every call.
     */
    private fun dir(context: Context, name: String): File =
        File(context.getExternalFilesDir(null) ?: context.filesDir, name).apply { mkdirs() }

    /**
     * 安装包的下载位置
     */
    fun getDownloadPath(context: Context): String = File(dir(context, "download"), "update.apk").absolutePath

    fun logDirPath(context: Context): String = dir(context, "log").absolutePath

    /**
     * Names come from the current millisecond, so two calls in the same millisecond get the same
     * path.
     */
    fun logFilePath(context: Context): String = File(logDirPath(context), "log_${System.currentTimeMillis()}.txt").absolutePath

    fun getCameraDir(context: Context): String = dir(context, "camera").absolutePath

    fun getUploadDir(context: Context): String = dir(context, "upload").absolutePath

    /**
     * 新图片的保存位置
     */
    fun imagePath(context: Context): String = File(dir(context, "image"), "${System.currentTimeMillis()}.jpg").absolutePath

    /**
     * 编辑中的文章
     */
    fun getEditingFile(): File = File(App.context.filesDir, "article/editing.json")

    /**
     * The file must lie under a path the provider exposes; otherwise getUriForFile throws
     * IllegalArgumentException.
     */
    fun uriForFile(file: File): Uri = FileProvider.getUriForFile(App.context, FILE_PROVIDER, file)

    /**
     * [parent] 下的临时子目录(如录音分段)
     */
    fun getSubDir(parent: File?): File = File(parent, "temp").apply { mkdirs() }

    /**
     * 目录中的文件,按文件名排序
     */
    fun listFiles(dir: File): List<File> = dir.listFiles()?.filter { it.isFile }?.sortedBy { it.name } ?: emptyList()

    /**
     * 复制到应用目录,返回可分享的 Uri
     */
    fun saveFile(file: File): Uri {
        // The millisecond prefix keeps copies of files with the same name apart.
        val target = File(dir(App.context, "image"), "${System.currentTimeMillis()}_${file.name}")
        file.copyTo(target, true)
        return uriForFile(target)
    }

    /**
     * 解压到 [location];进度回调 (总条目数, 已解压数, 当前条目名),总数为 0 表示失败
     */
    suspend fun unzip(zipFile: String, location: String, onProgress: (Int, Int, String) -> Unit) {
        // Entries are read first. An unreadable or empty archive reports onProgress(0, 0, "") and
        // extracts nothing.
        val entries = withContext(Dispatchers.IO) {
            try {
                ZipFile(zipFile).use { it.entries().toList() }
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList()
            }
        }
        if (entries.isEmpty()) {
            onProgress(0, 0, "")
            return
        }
        val root = File(location)
        ZipFile(zipFile).use { zip ->
            entries.forEachIndexed { index, entry ->
                withContext(Dispatchers.IO) {
                    val target = File(root, entry.name)
                    // Skips entries that resolve outside root, such as "../x". The separator
                    // suffix stops "/a/rootX" from matching "/a/root". Skipped entries still
                    // advance the progress count.
                    if (!target.canonicalPath.startsWith(root.canonicalPath + File.separator)) return@withContext
                    if (entry.isDirectory) {
                        target.mkdirs()
                    } else {
                        target.parentFile?.mkdirs()
                        zip.getInputStream(entry).use { input -> target.outputStream().use { input.copyTo(it) } }
                    }
                }
                // Reported after each entry, with the total taken from the first pass.
                onProgress(entries.size, index + 1, entry.name)
            }
        }
    }
}
