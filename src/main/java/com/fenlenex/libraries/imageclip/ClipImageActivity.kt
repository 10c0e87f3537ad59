/*
 * Runs a cropping screen. Callers start it for a result with either a content Uri or an image URL,
 * plus a clip-window ratio under "clipWindowRatio". onCreate wires the cancel, confirm and rotate
 * buttons, then posts loadClipSource to the image view. The image is loaded on an IO coroutine and
 * handed to ClipImageView. On confirm, the clipped bitmap is saved through ImageUtils and its Uri
 * is returned with RESULT_OK. Each failure shows a toast, and load failures finish with
 * RESULT_CANCELED.
 */
package com.fenlenex.libraries.imageclip

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.fenlenex.libraries.imageclip.utils.ImageUtils
import com.fenlenex.libraries.imageclip.view.ClipImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ClipImageActivity : AppCompatActivity() {

    companion object {
        /**
         * The Uri goes into the intent data. loadClipSource checks the data first, so it takes
         * priority over any imgUrl extra.
         */
        fun startForUri(
            activity: Activity,
            imgUri: Uri,
            clipWindowRatio: Float,
            requestCode: Int
        ) {
            activity.startActivityForResult(
                Intent(activity, ClipImageActivity::class.java)
                    .setData(imgUri)
                    .putExtra("clipWindowRatio", clipWindowRatio),
                requestCode
            )
        }

        /**
         * No intent data is set, so loadClipSource falls through to the branch that downloads the
         * URL.
         */
        fun startForUrl(
            activity: Activity,
            imgUrl: String,
            clipWindowRatio: Float,
            requestCode: Int
        ) {
            activity.startActivityForResult(
                Intent(activity, ClipImageActivity::class.java)
                    .putExtra("imgUrl", imgUrl)
                    .putExtra("clipWindowRatio", clipWindowRatio),
                requestCode
            )
        }

        /**
         * Starting from the fragment sends the result to the fragment's onActivityResult instead
         * of the host activity's.
         */
        fun startForFragment(
            fragment: Fragment,
            imgUri: Uri,
            clipWindowRatio: Float,
            requestCode: Int
        ) {
            fragment.startActivityForResult(
                Intent(fragment.requireContext(), ClipImageActivity::class.java)
                    .setData(imgUri)
                    .putExtra("clipWindowRatio", clipWindowRatio),
                requestCode
            )
        }
    }

    private fun cancelClip(@Suppress("UNUSED_PARAMETER") view: View) {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    private fun confirmClip(@Suppress("UNUSED_PARAMETER") view: View) {
        // 执行裁剪，并通知结果
        val imageView = findViewById<ClipImageView>(R.id.imageView)
        // This default message covers canClip() returning false. It is replaced by the shorter
        // message when canClip() passes but no bitmap comes back.
        var msg = "裁剪失败，请保证图片稳定且裁剪框内无空白"
        if (imageView.canClip()) {
            val clippedImage = imageView.getClippedImage()
            if (clippedImage != null) {
                // 在IO线程中将裁剪结果保存为本地文件
                GlobalScope.launch(Dispatchers.IO) {
                    // Saving runs off the main thread. A result of Uri.EMPTY is treated as failure
                    // in the check below.
                    val resultUri = ImageUtils.saveBitmap(this@ClipImageActivity, clippedImage)
                    // 回到主线程，返回结果
                    withContext(Dispatchers.Main) {
                        // On a failed save the activity stays open, so the user can adjust the
                        // image and confirm again.
                        if (resultUri != Uri.EMPTY) {
                            setResult(Activity.RESULT_OK, Intent().setData(resultUri))
                            finish()
                        } else Toast.makeText(applicationContext, "裁剪失败", Toast.LENGTH_SHORT).show()
                    }
                }
                // Returning here skips the synchronous toast below, because the save reports its
                // own outcome later on the main thread.
                return
            }
            msg = "裁剪失败"
        }
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    private fun rotateImage(@Suppress("UNUSED_PARAMETER") view: View) {
        findViewById<ClipImageView>(R.id.imageView).rotate()
    }

    /**
     * 如果是Uri，则初始化Uri，否则下载网络图片
     */
    private fun loadClipSource() {
        // Only startForUri and startForFragment set this data.
        val uri = intent.data
        if (uri != null) {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val imageView = findViewById<ClipImageView>(R.id.imageView)
                    // The view is initialised from the IO coroutine. Any exception it throws ends
                    // the activity. If the ratio extra is missing, it defaults to 1.0.
                    imageView.initWithUri(
                        this@ClipImageActivity, uri,
                        intent.getFloatExtra("clipWindowRatio", 1.0f)
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    // 文件解析失败，返回
                    withContext(Dispatchers.Main) {
                        Toast.makeText(
                            applicationContext,
                            "文件解析失败，无法进行裁剪",
                            Toast.LENGTH_SHORT
                        ).show()
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    }
                }
            }
        } else {
            // This is null when the activity was started with neither data nor an imgUrl extra.
            val imgUrl = intent.getStringExtra("imgUrl")
            if (imgUrl == null) {
                Toast.makeText(
                    applicationContext,
                    "非法文件路径，无法进行裁剪",
                    Toast.LENGTH_SHORT
                ).show()
                setResult(Activity.RESULT_CANCELED)
                finish()
            } else {
                GlobalScope.launch(Dispatchers.IO) {
                    val bitmap: Bitmap? = ImageUtils.loadBitmapFromUrl(imgUrl)
                    if (bitmap == null) {
                        // A new main-thread coroutine is launched here, so the IO coroutine
                        // finishes without waiting for the toast and finish.
                        GlobalScope.launch(Dispatchers.Main) {
                            Toast.makeText(
                                applicationContext,
                                "图片链接解析失败，无法进行裁剪",
                                Toast.LENGTH_SHORT
                            ).show()
                            setResult(Activity.RESULT_CANCELED)
                            finish()
                        }
                    } else {
                        // The downloaded bitmap is passed to the view from the IO thread, using
                        // the same 1.0 ratio default.
                        val imageView = findViewById<ClipImageView>(R.id.imageView)
                        imageView.initWithBitmap(
                            this@ClipImageActivity, bitmap,
                            intent.getFloatExtra("clipWindowRatio", 1.0f)
                        )
                    }
                }
            }
        }
        // This listener is registered right away, before the background load completes. The view
        // invokes the callback, which asks the user to zoom out.
        findViewById<ClipImageView>(R.id.imageView).setScaleToLarge {
            Toast.makeText(
                applicationContext,
                "图片放大倍数过大，请缩小后再尝试",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hx_clip_layout)
        findViewById<TextView>(R.id.clip_cancel).setOnClickListener { cancelClip(it) }
        findViewById<TextView>(R.id.clip_confirm).setOnClickListener { confirmClip(it) }
        findViewById<TextView>(R.id.clip_rotate).setOnClickListener { rotateImage(it) }
        // Posting defers loadClipSource until the image view's message queue runs it after
        // setContentView.
        findViewById<ClipImageView>(R.id.imageView).post { loadClipSource() }
    }
}
