/*
 * Holds the fixed column list, filter and ordering for a MediaStore query that lists local videos,
 * newest first.
 */
package app.video.media.query

import android.provider.MediaStore

/**
 * 本地视频查询(MediaStore.Files):所需列、只取视频、按添加时间倒序
 */
object MediaQuery {
    /**
     * PARENT is a Files column, so this projection only fits queries against the Files table.
     */
    val projection = arrayOf(
        MediaStore.Video.Media._ID,
        MediaStore.Files.FileColumns.PARENT,
        MediaStore.Video.Media.DATA,
        MediaStore.Video.Media.DISPLAY_NAME,
        MediaStore.Video.Media.DATE_ADDED,
        MediaStore.Video.Media.DURATION
    )
    /**
     * Bound into the SQL as a literal, so the query needs no selection arguments.
     */
    const val selection =
        "${MediaStore.Files.FileColumns.MEDIA_TYPE}=${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO}"
    const val sortOrder = "${MediaStore.Video.Media.DATE_ADDED} DESC"
}
