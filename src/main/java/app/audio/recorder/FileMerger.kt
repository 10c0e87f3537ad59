/*
 * Concatenates raw audio segment files, in list order, into one WAV file. It first reserves a
 * 44-byte header, then appends every segment's bytes, then rewinds and writes a PCM header sized
 * from the final file length. The segment files are deleted only after the output has been closed.
 */
package app.audio.recorder

import java.io.File
import java.io.RandomAccessFile

/**
 * 把录音的 PCM 分段按顺序合并为一个 WAV 文件(16kHz、单声道、16 位,即 [MyAudioRecorder] 的录音格式),
 * 合并后删除分段
 */
object FileMerger {

    fun merge(files: List<File>, outPath: String) {
        val out = File(outPath)
        out.parentFile?.mkdirs()
        RandomAccessFile(out, "rw").use { raf ->
            raf.setLength(0)
            raf.write(ByteArray(44))
            files.forEach { raf.write(it.readBytes()) }
            // The data size is everything after the header; two 32000-byte segments give 64000.
            val dataSize = raf.length() - 44
            raf.seek(0)
            raf.write(wavHeader(dataSize, MyAudioRecorder.DEFAULT_SAMPLE_RATE, 1, 16))
        }
        files.forEach { it.delete() }
    }

    private fun wavHeader(dataSize: Long, sampleRate: Int, channels: Int, bits: Int): ByteArray {
        // For 16000 Hz, 1 channel and 16 bits, byteRate is 32000 and block align is 2. The RIFF
        // size field is dataSize+36 because it counts the header after its first 8 bytes.
        val byteRate = sampleRate * channels * bits / 8
        val header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray()).putInt((dataSize + 36).toInt()).put("WAVE".toByteArray())
        header.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(channels.toShort())
        header.putInt(sampleRate).putInt(byteRate).putShort((channels * bits / 8).toShort()).putShort(bits.toShort())
        header.put("data".toByteArray()).putInt(dataSize.toInt())
        return header.array()
    }
}
