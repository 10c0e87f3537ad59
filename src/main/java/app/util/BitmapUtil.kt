/*
 * Prepares images for upload. Uri images are downsampled and rotated upright from EXIF, then
 * written as quality-80 JPEGs with millisecond-timestamp names. A GIF's first frame can be saved
 * as a JPEG. GIF files can also be passed through unchanged by path. writeJpeg is the single
 * writer and creates missing parent directories.
 */
package app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import com.fenlenex.hxxfapp.App
import java.io.File
import java.io.FileOutputStream

/**
 * 上传前的图片处理: 压缩、保存、GIF 首帧
 */
object BitmapUtil {

    // 压缩后长边不超过的像素
    private const val MAX_SIDE = 1920

    /**
     * GIF 不压缩(会丢掉动画),原文件直接上传
     */
    fun getFilePath(file: File): String = file.absolutePath

    /**
     * 压缩到上传目录,返回新文件路径
     */
    fun saveCompressedUri(uri: Uri, context: Context): String =
        compressUriToFile(uri, AppStorage.getUploadDir(context), context)

    /**
     * 按长边缩小并按 EXIF 方向摆正,以 JPEG 存入目录 [outputDir],返回新文件路径
     */
    fun compressUriToFile(uri: Uri, outputDir: String, context: Context): String {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // First pass reads only the dimensions. Each pass needs a fresh stream because the
        // previous one was consumed.
        resolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, bounds) }
        var sampleSize = 1
        // inSampleSize doubles only while the halved long side stays at least MAX_SIDE. For
        // example, 4000×3000 gives 2000 ≥ 1920, so the size becomes 2; then 1000 < 1920, so it
        // stops with a 2000×1500 decode.
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        // A Uri that cannot be opened or decoded makes the !! throw NullPointerException.
        val decoded = resolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, options) }!!
        // With no readable orientation the angle is 0, and the decoded bitmap is used as is.
        val degrees = resolver.openInputStream(uri)?.use { ExifInterface(it).rotationDegrees } ?: 0
        // The matrix rotation swaps width and height for 90° and 270°; filtering is on to smooth
        // the rotated pixels.
        val bitmap = if (degrees == 0) decoded else Bitmap.createBitmap(
            decoded, 0, 0, decoded.width, decoded.height,
            Matrix().apply { postRotate(degrees.toFloat()) }, true
        )
        val path = writeJpeg(bitmap, File(outputDir, "${System.currentTimeMillis()}.jpg").absolutePath, 80)
        bitmap.recycle()
        decoded.recycle()
        return path
    }

    /**
     * GIF 的第一帧存为 JPEG,返回其路径
     */
    fun extractGifFirstFrame(file: File): String {
        // Decoding a GIF with BitmapFactory yields only its first frame.
        val frame = BitmapFactory.decodeFile(file.absolutePath)
        val path = saveBitmap(frame, AppStorage.imagePath(App.context), App.context)
        frame.recycle()
        return path
    }

    /**
     * 存为 JPEG 到 [path](不回收 bitmap),返回 path
     */
    fun saveBitmap(bitmap: Bitmap, path: String, context: Context): String = writeJpeg(bitmap, path, 100)

    private fun writeJpeg(bitmap: Bitmap, path: String, quality: Int): String {
        // Missing parent directories are created so nested paths work. use closes the stream even
        // if compress throws.
        File(path).parentFile?.mkdirs()
        FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        return path
    }
}
