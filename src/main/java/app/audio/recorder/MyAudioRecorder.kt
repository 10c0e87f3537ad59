/*
 * Records PCM audio from an AudioRecord and streams each read chunk into a temporary file on an IO
 * coroutine, optionally handing the bytes to a caller callback. Calls go init, start, any mix of
 * pause and start, then stop. The status field drives both these checks and the writer loop, which
 * runs only while status is STATUS_START. Every writer run appends to one temp file beside the
 * record path, and stop passes that directory's files to FileMerger, releases the recorder and
 * resets status.
 */
package app.audio.recorder

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import app.attributes.logDebug
import app.util.AppStorage
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okio.buffer
import okio.sink

/**
 * 功能描述：录音,边录边写入文件中
 */
@Suppress("DEPRECATION")
class MyAudioRecorder {

    companion object {
        const val DEFAULT_SOURCE = MediaRecorder.AudioSource.MIC
        /**
         * At 16000 samples per second, mono, 16-bit, the PCM stream is 16000 × 2 = 32000 bytes per
         * second.
         */
        const val DEFAULT_SAMPLE_RATE = 16000
        const val DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO
        const val DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT
    }

    private lateinit var audioRecord: AudioRecord
    /**
     * Size in bytes of both the AudioRecord's internal buffer and each read chunk; set by init
     * from getMinBufferSize.
     */
    private var bufferSize: Int = 0
    private var status: RecorderStatus =
        RecorderStatus.STATUS_NO_READY
    private lateinit var recordPath: File
    /**
     * Set by start and invoked from the IO writer coroutine after each chunk is written, so it
     * runs off the caller's thread.
     */
    private var dataCallback: ((data: ByteArray, offset: Int, length: Int)->Unit)? = null
    private var writeJob: Job? = null

    /**
     * 获取录音数据写入的临时pcm文件(位于录音文件所在目录的子目录中)。
     */
    private fun createTempPcmFile(): File {
        logDebug("getNewPcmFile", "MyAudioRecorder")
        // The fixed name inside this sub-directory means every start after a pause reuses the same
        // temp file.
        val dir = AppStorage.getSubDir(recordPath.parentFile)
        AppStorage.listFiles(dir)
        return File(dir, "_temp.pcm")
    }

    fun getStatus(): RecorderStatus {
        return status
    }

    /**
     * 创建AudioRecord
     */
    @SuppressLint("MissingPermission")
    fun init(
        recordPath: File,
        audioSource: Int = DEFAULT_SOURCE,
        sampleRate: Int = DEFAULT_SAMPLE_RATE,
        channelConfig: Int = DEFAULT_CHANNEL_CONFIG,
        audioFormat: Int = DEFAULT_AUDIO_FORMAT
    ) {

            logDebug("init", "MyAudioRecorder")

            // 先将上一个音频录制器释放
            if (::audioRecord.isInitialized) {
                // Re-running init frees the earlier AudioRecord; the isInitialized check keeps the
                // first call from throwing.
                audioRecord.release() // 释放AudioRecord资源
            }

            // 根据采样率，采样精度，单双声道来得到BufferSize的大小
            bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)
            //初始化音频录制器
            audioRecord = AudioRecord(
                audioSource,
                sampleRate,
                channelConfig,
                audioFormat,
                bufferSize
            )
            // Must be set before start, since both createTempPcmFile and release derive the temp
            // directory from it.
            this.recordPath = recordPath
            status =
                RecorderStatus.STATUS_READY
    }



    /**
     * 暂停录音
     */
    fun pause() {
            logDebug("pause", "MyAudioRecorder")
            // Only a running recording can pause; the writer loop ends once it sees STATUS_PAUSE.
            if (status != RecorderStatus.STATUS_START) {
                throw IllegalStateException("不处于录音状态")
            } else {
                if (status == RecorderStatus.STATUS_PAUSE) {
                    return
                }
                status =
                    RecorderStatus.STATUS_PAUSE
                audioRecord.stop()
            }
    }

    /**
     * 释放录音使用的资源(已处于IO线程)
     *
     * @param callback 释放完成后回调
     */
    fun release(callback: (() -> Unit)? = null) {
        logDebug("release", "MyAudioRecorder")
        try {
            val temp = AppStorage.getSubDir(recordPath.parentFile)
            // The file list comes from the same sub-directory that createTempPcmFile writes into.
            FileMerger.merge(AppStorage.listFiles(temp),recordPath.absolutePath)
            status =
                RecorderStatus.STATUS_NO_READY

            // 释放AudioRecord资源
            audioRecord.release() //释放AudioRecord资源

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs even if merging or releasing threw, because those errors are caught above.
        callback?.let {
            it()
        }
    }

    /**
     * 开始
     */
    fun start(callback: ((data: ByteArray, offset: Int, length: Int)->Unit)? = null) {
        logDebug("start", "MyAudioRecorder")
        // STATUS_PAUSE passes these checks, so calling start after pause resumes recording into
        // the same temp file.
        if (status == RecorderStatus.STATUS_NO_READY) {
            throw IllegalStateException("录音尚未初始化,请检查是否禁止了录音权限~")
        }
        if (status == RecorderStatus.STATUS_START) {
            throw IllegalStateException("正在录音")
        }
        status =
            RecorderStatus.STATUS_START
        dataCallback = callback
        // Recording must already be running before the writer coroutine starts, as its loop reads
        // right away.
        audioRecord.startRecording()
        writeDataToFile()
    }

    /**
     * 停止
     * @param  onCompleteListener 释放完成后回调
     */
    fun stop(onCompleteListener: (() -> Unit)?) {
        logDebug("stop", "MyAudioRecorder")
        // Stop works from START or PAUSE; a second stop returns early.
        if (status in arrayOf(RecorderStatus.STATUS_READY, RecorderStatus.STATUS_NO_READY)) {
            throw IllegalStateException("录音尚未开始")
        } else {
            if (status == RecorderStatus.STATUS_STOP) {
                return
            }
            status =
                RecorderStatus.STATUS_STOP
            audioRecord.stop()
            GlobalScope.launch (Dispatchers.IO){
                // Gives the writer coroutine, which exits on seeing STATUS_STOP, time to flush and
                // close the temp file before release merges it.
                delay(100)
                release(onCompleteListener)
            }

        }

    }

    private fun writeDataToFile() {
        logDebug("writeDataToFile", "MyAudioRecorder")
        // new一个byte数组用来存一些字节数据，大小为缓冲区大小
        writeJob = GlobalScope.launch(Dispatchers.IO) {
            var readSize: Int
            val file = createTempPcmFile()
            if (!file.exists()) {
                file.createNewFile()
            }
            // Opened in append mode, so each resume adds to the bytes already written instead of
            // replacing them.
            val sink = file.sink(true).buffer()
            val data = ByteArray(bufferSize)
            // Status is re-checked after every read, so pause or stop ends the loop within about
            // one buffer.
            while (getStatus() == RecorderStatus.STATUS_START){
                readSize = audioRecord.read(data,0,bufferSize)
                //如果读取音频数据没有出现错误，就将数据写入到文件
                if (readSize != AudioRecord.ERROR_INVALID_OPERATION) {
                    try {

                        sink.write(data)
                        dataCallback?.invoke(data, 0, data.size)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // Flushing before close pushes any buffered bytes to disk ahead of the merge in
            // release.
            sink.flush()
            sink.close()
            writeJob = null
        }
    }

    /**
     * 录音的状态
     */
    enum class RecorderStatus {
        /**
         * Status before init and after release; start throws while in it.
         */
        STATUS_NO_READY,
        STATUS_READY,
        STATUS_START,
        STATUS_PAUSE,
        STATUS_STOP
    }


}
