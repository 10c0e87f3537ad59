/*
 * Holds one media file's uri, name, added time, duration and optional paths, plus a shared
 * placeholder instance.
 */
package app.video.media

import android.net.Uri

/**
 * 音视频文件信息
 */
data class VideoFileInfo(val uri: Uri, val displayName: String, val dateAdded: Long, val duration: Long,
                         val parentPath: String? = null, val pathString: String? = null) {

	/**
	 * Gives the text after the last slash of the uri path, so "/a/b.mp4" yields "b.mp4", or
	 * "Unknown" when the path is null.
	 */
	val fileName: String
		get() {
			val path = uri.path ?: return "Unknown"
			return path.substring(path.lastIndexOf('/') + 1)
		}

	companion object {
		/**
		 * The factory runs once, on first access, and every later read returns that same instance.
		 */
		val empty by lazy(EmptyVideoInfoFactory)
	}
}
