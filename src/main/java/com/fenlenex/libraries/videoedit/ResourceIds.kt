package com.fenlenex.libraries.videoedit

/**
 * 视频编辑模块的视图 id
 */
object ResourceIds {
    val videoTrimmerView = R.id.videoTrimmerView
}
