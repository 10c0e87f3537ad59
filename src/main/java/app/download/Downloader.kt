/*
 * Fetches a URL with a blocking OkHttp call, optionally for a byte range, and streams the response
 * body into a file in reads of up to 200 KB. It reports progress after each read and once more at
 * the end. Each call builds a new client, and execute() blocks the calling thread until the
 * response arrives.
 */
package app.download

import app.attributes.logVerbose
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.util.concurrent.TimeUnit

object Downloader {

    fun download(
        url: String,
        storeFile: File,
        start: Long,
        end: Long,
        onDownloadProgress: (position: Long, length: Long) -> Unit
    ) {
        val builder = OkHttpClient.Builder()
        builder.addInterceptor(
            HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BASIC
            }
        )
        builder.connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS)
        val okClient = builder.build()
        // A Range header is sent only when end is positive. For example, start=100 and end=199
        // asks for bytes 100 through 199 inclusive, while end=0 fetches the whole body.
        val request: Request = if (end > 0L)
            Request.Builder().url(url).addHeader("RANGE", "bytes=$start-$end").build()
        else Request.Builder().url(url).build()

        val response = okClient.newCall(request).execute()
        logVerbose("download getResponse", "DownloadUtil")
        //保存到本地
        val sink = storeFile.sink().buffer()
        // For a ranged request this is the length of the range, not of the whole file; OkHttp
        // gives -1 when the length is unknown.
        val contentLength = response.body!!.contentLength()
        logVerbose("download getResponse contentLength", "DownloadUtil")
        val source = response.body!!.byteStream().source().buffer()
        logVerbose("download getResponse byteStream", "DownloadUtil")
        val bufferSize = 200 * 1024L
        // Progress starts at start so callbacks report an absolute position; e.g. start=1000 after
        // one 500-byte read reports 1500.
        var totalSize = start
        var bytesRead: Long = 0L
        while (source.read(sink.buffer, bufferSize).also { bytesRead = it } != -1L) {
            logVerbose("download getResponse read length = $bytesRead", "DownloadUtil")
            // Moves finished segments from the buffer to the file, so memory stays near one read's
            // size instead of the whole body.
            sink.emitCompleteSegments()
            totalSize += bytesRead
            onDownloadProgress(totalSize, contentLength)
        }
        logVerbose(
            "progress file = ${storeFile.length()}; contentLength = $contentLength",
        )
        // The final callback reports position equal to length, so listeners can treat it as
        // completion.
        onDownloadProgress(contentLength, contentLength)
        source.close()
        sink.close()
        logVerbose("download getResponse finished", "DownloadUtil")
    }
}
