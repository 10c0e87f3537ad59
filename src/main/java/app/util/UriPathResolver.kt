package app.util

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File

/**
 * 选择器返回的 Uri 转为可读的文件路径
 */
object UriPathResolver {

    /**
     * file:// 直接取路径; content:// 先查文件路径,读不到时复制到上传目录(保留文件名)
     */
    fun getPath(context: Context, uri: Uri): String? {
        // Schemes are compared without regard to case.
        if (ContentResolver.SCHEME_FILE.equals(uri.scheme, true)) {
            return uri.path
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.scheme, true)) {
            return null
        }
        // A known path is used only if it can be read. Otherwise the content is copied into the
        // upload directory.
        val dataPath = documentPath(context, uri) ?: queryData(context, uri)
        if (dataPath != null && File(dataPath).canRead()) {
            return dataPath
        }
        return copyToUploadDir(context, uri)
    }

    private fun documentPath(context: Context, uri: Uri): String? {
        if (!DocumentsContract.isDocumentUri(context, uri)) {
            return null
        }
        // "primary:Download/a.pdf" gives type "primary" and id "Download/a.pdf". An id without a
        // colon yields an empty id.
        val (type, id) = DocumentsContract.getDocumentId(uri).split(":", limit = 2).let {
            it[0] to it.getOrElse(1) { "" }
        }
        // Only the primary external volume is mapped. Other volumes and authorities return null.
        return when (uri.authority) {
            "com.android.externalstorage.documents" ->
                if ("primary".equals(type, true)) "${Environment.getExternalStorageDirectory()}/$id" else null
            "com.android.providers.media.documents" -> {
                val contentUri = when (type) {
                    "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    else -> return null
                }
                // A non-numeric media id returns null.
                id.toLongOrNull()?.let { queryData(context, ContentUris.withAppendedId(contentUri, it)) }
            }
            else -> null
        }
    }

    /**
     * Any query failure, such as a missing column or a denied permission, returns null.
     */
    @Suppress("DEPRECATION")
    private fun queryData(context: Context, uri: Uri): String? = try {
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    } catch (e: Exception) {
        null
    }

    private fun copyToUploadDir(context: Context, uri: Uri): String? {
        val resolver = context.contentResolver
        // Only the last segment of the display name is kept, and "." or ".." is rejected, so the
        // target stays inside the upload directory. The fallback name is millis plus the MIME
        // extension, for example "image/jpeg" gives ".jpg", or ".tmp". A file with the same name
        // is overwritten.
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }?.substringAfterLast('/')?.takeIf { it.isNotEmpty() && it != "." && it != ".." } ?: "${System.currentTimeMillis()}." +
                (MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri)) ?: "tmp")
        val target = File(AppStorage.getUploadDir(context), name)
        // Returns null when the provider gives no stream.
        val input = resolver.openInputStream(uri) ?: return null
        input.use { source -> target.outputStream().use { source.copyTo(it) } }
        return target.absolutePath
    }
}
