/*
 * Formats durations, gathers mp4 videos from the app cache directory and from MediaStore, and
 * turns a uri into a file path. getCacheVideos reads each file's date and duration through one
 * MediaMetadataRetriever and turns the date text into a number with parseTimestamp. getLocalVideos
 * walks a MediaStore.Files query built from MediaQuery's projection, selection and sort order.
 * resolveFilePath picks a lookup by document authority or uri scheme, and most branches end in
 * queryDataColumn. An exception while reading one video is printed and that video is dropped, so
 * the rest of the list is still returned.
 */
package app.video.media

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Log
import app.video.media.query.MediaQuery
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

object VideoUtil {
	/**
	 * Takes whole seconds; for example, 95 gives "01:35", while 3725 splits into 5 s, 2 min and 1
	 * h and gives "01:02:05". The hours field appears only when it is above zero.
	 */
	fun formatDuration(duration: Long): String {
		val seconds = duration % 60
		var remainingDuration = duration / 60
		val minutes = remainingDuration % 60
		remainingDuration /= 60
		return if (remainingDuration <= 0) {
			String.format("%02d:%02d", minutes, seconds)
		} else String.format("%02d:%02d:%02d", remainingDuration, minutes, seconds)
	}

	/**
	 * Returns an empty list when the cache directory is missing or holds no mp4 files.
	 */
	fun getCacheVideos(context: Context): List<VideoFileInfo> {
		val appVideos: MutableList<VideoFileInfo> = ArrayList()
		val directory = context.cacheDir
		if (directory.exists()) {
			val files = directory.listFiles { file ->
				isMp4File(file)
			}
			if (files == null || files.size == 0) {
				return appVideos
			}
			// One retriever is reused for every file; each setDataSource call points it at the
			// next file.
			val metadataRetriever = MediaMetadataRetriever()
			for (mp4File in files) {
				try {
					metadataRetriever.setDataSource(context, Uri.fromFile(mp4File))
					val name = mp4File.absolutePath.substring(mp4File.absolutePath.lastIndexOf('/') + 1, mp4File.absolutePath.length)
					val time = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE)
					val timestamp = parseTimestamp(time)
					val durationStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
					// A missing or non-numeric duration throws here, and the catch below then
					// drops this file.
					val duration = durationStr.toLong()
					val parentPath = mp4File.absolutePath.substring(0, mp4File.absolutePath.lastIndexOf('/'))
					appVideos.add(VideoFileInfo(Uri.fromFile(mp4File), name, timestamp, duration, parentPath, mp4File.absolutePath))
				} catch (e: Exception) {
					e.printStackTrace()
				}
			}
		}
		return appVideos
	}

	/**
	 * Accepts only existing regular files whose path ends in ".mp4" in any case, so "clip.MP4"
	 * passes.
	 */
	private fun isMp4File(file: File): Boolean {
		Log.d("TAG", "getAppVideos context.cacheDir " + file.absolutePath)
		return file.exists() && file.isFile && file.absolutePath.endsWith(".mp4", true)
	}

	/**
	 * Returns an empty list when the resolver gives no cursor; `use` closes the cursor once the
	 * loop ends.
	 */
	fun getLocalVideos(context: Context): List<VideoFileInfo> {
		Log.d("VideoUtil", "getLocalVideos")
		val appVideos: MutableList<VideoFileInfo> = ArrayList()
		val resolver = context.contentResolver
		val contentUri = MediaStore.Files.getContentUri("external")
		var cursor = resolver.query(contentUri, MediaQuery.projection, MediaQuery.selection, null, MediaQuery.sortOrder)
				?: return emptyList()
		cursor.use { c ->
			Log.d("VideoUtil", "getLocalVideos cursor")
			if (c.moveToFirst()) {
				do {
					val id = c.getString(c.getColumnIndex(MediaStore.Video.Media._ID))
					val parent = c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.PARENT))
					val parentId = parent.toLong()
					val data = c.getString(c.getColumnIndex(MediaStore.Video.Media.DATA))
					val file = File(data)
					// Rows whose file is no longer on disk are skipped entirely.
					if (file.exists()) {
						try {
							// The item's uri is the row id appended to the external video content
							// uri, e.g. id "42" gives ".../video/media/42".
							val uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
							val name = c.getString(c.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)) ?: "Unknown Video"
							val dateAdded = c.getString(c.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)).toLong()
							// A null duration column becomes 0, and a null display name becomes
							// "Unknown Video".
							val duration = c.getString(c.getColumnIndex(MediaStore.Video.Media.DURATION))?.toLong() ?: 0
							val parentPath = data.substring(0, data.lastIndexOf('/'))
							appVideos.add(VideoFileInfo(uri, name, dateAdded, duration, parentPath, data))
							Log.d("VideoUtil", "getLocalVideos data: $data")
						} catch (e: Exception) {
							e.printStackTrace()
						}
					}
				} while (c.moveToNext())
			}
		}
		Log.d("VideoUtil", "getLocalVideos list: $appVideos")
		return appVideos
	}

	/**
	 * Tries the value as a plain number first, then each pattern in order, returning the first one
	 * that parses; if all fail it returns 0. Date patterns yield milliseconds since the epoch.
	 */
	private fun parseTimestamp(value: String): Long {
		val formatArr = arrayOf("yyyyMMdd'T'HHmmss.SSS'Z'", "yyyyMMdd'T'HHmmss", "dd MMMM yyyy")
		return try {
			value.toLong()
		} catch (e: Exception) {
			e.printStackTrace()
			for (format in formatArr) {
				try {
					return parseDate(value, format)
				} catch (e2: Exception) {
					e.printStackTrace()
				}
			}
			0L
		}
	}

	/**
	 * Parses with the default locale and time zone; unparseable text throws, which parseTimestamp
	 * catches.
	 */
	private fun parseDate(date: String, s: String) = SimpleDateFormat(s, Locale.getDefault()).parse(date).time

	/**
	 * Document uris are resolved by their provider authority, other content uris by their DATA
	 * column, and file uris by their path. Any other case returns null.
	 */
	fun resolveFilePath(context: Context, uri: Uri): String? {
		return if (DocumentsContract.isDocumentUri(context, uri)) {
			val documentId = DocumentsContract.getDocumentId(uri)
			when {
				isMediaDocument(uri) -> {
					// The id must have the form type:number, e.g. "video:42" gives the type
					// "video" and the selection argument "42".
					val docId = documentId.split(':')
					val selection = "_id=?"
					val selectionArgs = arrayOf(docId[1])
					val mediaUri = when (docId[0]) {
						"image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
						"video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
						"audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
						else -> MediaStore.Files.getContentUri("external")
					}
					queryDataColumn(context, mediaUri, selection, selectionArgs)
				}
				isDownloadsDocument(uri) -> {
					val contentUri = Uri.parse("content://downloads/public_downloads")
					// Numeric ids are looked up under public_downloads, and ids such as
					// "raw:/sdcard/x.mp4" return the text after the prefix directly; any other id
					// gives null.
					val numericId = documentId.toLongOrNull()
					if (numericId == null) {
						if (documentId.startsWith("raw:")) documentId.substring(4) else null
					} else {
						val uriAppend = ContentUris.withAppendedId(contentUri, numericId)
						queryDataColumn(context, uriAppend)
					}
				}
				else -> {
					null
				}
			}
		} else if ("content".equals(uri.scheme, true)) {
			queryDataColumn(context, uri)
		} else if ("file".equals(uri.scheme, true)) {
			uri.path
		} else {
			null
		}
	}

	/**
	 * Reads the DATA column of the first matching row only; it returns null when there is no
	 * cursor or no row, and the finally block closes the cursor on every path.
	 */
	private fun queryDataColumn(context: Context, uri: Uri, selection: String? = null, selectionArgs: Array<String>? = null): String? {
		val projection = arrayOf(MediaStore.MediaColumns.DATA)
		var cursor: Cursor? = null
		try {
			cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
			if (cursor == null) {
				return null
			}
			return if (cursor.moveToFirst()) {
				val column = cursor.getColumnIndex(projection[0])
				cursor.getString(column)
			} else {
				null
			}
		} finally {
			cursor?.close()
		}
	}

	/**
	 * Matches uris from the media documents provider, whose ids take the form type:number.
	 */
	private fun isMediaDocument(uri: Uri): Boolean {
		return "com.android.providers.media.documents" == uri.authority
	}

	/**
	 * Matches uris from the downloads documents provider.
	 */
	private fun isDownloadsDocument(uri: Uri): Boolean {
		return "com.android.providers.downloads.documents" == uri.authority
	}
}
