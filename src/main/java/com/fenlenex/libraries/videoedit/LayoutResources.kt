package com.fenlenex.libraries.videoedit

/**
 * 视频编辑模块的布局
 */
object LayoutResources {
    val activityVideoTrimmer = R.layout.activity_video_trimmer
}
