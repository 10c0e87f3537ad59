package com.fenlenex.hxxfapp.model.bean

/**
 * 下载文件的信息
 * url 链接
 * startTs 开始时间戳
 * downloadedLength 已下载的进度
 * totalLength 文件总大小
 * retryCount 重试次数
 */
data class DownloadInfo(
        var url: String,
        var startTs: Long = System.currentTimeMillis(),
        var downloadedLength: Long = 0,
        var totalLength: Long = 0,
        var retryCount: Int = 0)
