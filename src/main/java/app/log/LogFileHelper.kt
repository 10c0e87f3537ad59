/*
 * Writes timestamped log lines to a file on one background thread and uploads the log directory
 * when writing is switched off. log() queues each line on the single-thread executor and opens a
 * fresh LogFileWriter through init() when none exists or the current one has reached about 1 MB.
 * finishedThenUpload() runs on the same executor, so lines queued before it are written before the
 * writer closes and the files are uploaded, then deleted.
 */
package app.log

import android.content.Context
import android.util.Log
import app.upload.OssUploader
import app.util.AppStorage
import com.fenlenex.hxxfapp.App
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import okio.BufferedSink
import okio.buffer
import okio.sink

object LogFileHelper {
    val executor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }
    /**
     * SimpleDateFormat is not thread-safe; in this file it is only used inside tasks on the
     * single-thread executor.
     */
    val dateFormat: SimpleDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA) }

    class LogFileWriter(private val filePath: String) {
        var sink: BufferedSink? = null
        /**
         * Adds each message's character count, not its UTF-8 byte size and not the newline, so the
         * 1 MB rollover limit is approximate.
         */
        var len = 0L

        fun open() {
            try {
                val file = File(filePath)
                // Any existing file at this path is deleted first, so each open starts an empty
                // file rather than appending.
                if (file.exists()) {
                    file.delete()
                }
                file.createNewFile()
                sink = file.sink().buffer()
            } catch (e: Exception) {
                e.printStackTrace()
                sink?.close()
            }
        }

        fun write(log: String) {
            try {
                // If open failed, sink is null and the line is silently dropped.
                sink?.run {
                    writeUtf8("$log\n")
                    len += log.length
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun close() {
            try {
                sink?.run {
                    flush()
                    close()
                    // Clearing sink makes later write or close calls no-ops.
                    sink = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
                sink?.run {
                    close()
                }
            }
        }
    }

    private var currentWriter: LogFileWriter? = null

    // 单文件限制大小
    private const val limitLength = 1024 * 1024

    private var needWriteLog = false

    fun init(context: Context) {
        if (currentWriter != null) {
            currentWriter?.close()
        }
        currentWriter = LogFileWriter(AppStorage.logFilePath(context))
        currentWriter?.open()
    }


    fun isWriteEnabled(): Boolean {
        return needWriteLog
    }


    fun setWriteEnabled(enabled: Boolean) {
        needWriteLog = enabled
        Log.d("LogFileHelper", "needWriteLog = $needWriteLog")
        if (!needWriteLog) {
            finishedThenUpload()
        }
    }

    fun finishedThenUpload() {
        Log.d("LogFileHelper", "finishedThenUpload")
        executor.submit {
            currentWriter?.close()
            // A null writer makes the next log() call reopen a file through init().
            currentWriter = null
            val logFiles = File(AppStorage.logDirPath(App.context)).listFiles()
            Log.d("LogFileHelper", "logFiles = ${logFiles?.contentToString()}")
            if (!logFiles.isNullOrEmpty()) {
                OssUploader.uploadDirect(logFiles, "Log", onProgress = {

                }, onFinished = {
                    logFiles.forEach {
                        if (it.exists()) {
                            it.delete()
                        }
                    }
                    Log.d("LogFileHelper", it)
                })
            }
        }

    }


    // writeFile 不影响写入，每条日志都会写入文件
    fun log(lev: String, tag: String, msg: String, writeFile: Boolean = false) {


        executor.submit {
            // Example: once len reaches 1,048,576, the next line first closes this writer and
            // opens a new one at the log file path.
            if (currentWriter == null || currentWriter!!.len >= limitLength) {
                init(App.context)
            }
            currentWriter?.write("$lev: [$tag] at ${dateFormat.format(Date())}-->\t$msg")
        }
    }
}
