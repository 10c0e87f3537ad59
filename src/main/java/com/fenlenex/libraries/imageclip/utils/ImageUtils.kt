/*
 * Reads and writes the bitmaps used for cropping. It decodes a content Uri with power-of-two
 * downsampling, fetches an image from a URL, and writes a JPEG into a clip folder under the cache
 * directory. The URL and save functions catch exceptions and return null or Uri.EMPTY instead.
 */
package com.fenlenex.libraries.imageclip.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.net.URL

/**
 * 裁剪用的图片读写
 */
object ImageUtils {

    /** 解码 Uri 指向的图片,长边不超过 [maxSize](按 2 的幂缩小) */
    fun decodeBitmap(context: Context, uri: Uri, maxSize: Int): Bitmap? {
        // The first pass fills only outWidth and outHeight in bounds; no pixel memory is
        // allocated.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sampleSize = 1
        // Doubles sampleSize until the long side divided by it fits maxSize: 5000x3000 with
        // maxSize 2048 goes 1, 2, 4, since 2500 is still over and 1250 is not.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > maxSize) {
            sampleSize *= 2
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        // A fresh stream is opened because the bounds pass has consumed and closed the first one.
        return context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
    }

    /** 下载网络图片,失败返回 null */
    fun loadBitmapFromUrl(url: String): Bitmap? {
        return try {
            URL(url).openStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /** 将裁剪结果存为缓存目录下的 JPEG,返回其 Uri;失败返回 [Uri.EMPTY] */
    fun saveBitmap(context: Context, bitmap: Bitmap): Uri {
        return try {
            val dir = File(context.cacheDir, "clip").apply { mkdirs() }
            // The millisecond timestamp gives each save its own file name.
            val file = File(dir, "clip_${System.currentTimeMillis()}.jpg")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            Uri.fromFile(file)
        } catch (e: Exception) {
            e.printStackTrace()
            Uri.EMPTY
        }
    }
}
