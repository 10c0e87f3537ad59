/*
 * Robolectric tests, with native graphics so bitmaps are really drawn and decoded, of the image
 * clip, video select and video trim screens, each started through Hosts.launchedIntent as its
 * launcher starts it. The clip test uploads a generated two-colour picture through OssUploader,
 * hands its URL to the clip screen, confirms, and decodes the saved crop. The video tests check
 * what the screens do with no videos on the device and with a file that does not exist.
 */
package com.fenlenex.libraries

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.widget.GridView
import android.widget.TextView
import app.upload.OssUploader
import com.fenlenex.hxxfapp.model.bean.MultiUploadResult
import com.fenlenex.libraries.imageclip.ClipImageActivity
import com.fenlenex.libraries.imageclip.view.ClipImageView
import com.fenlenex.libraries.videoedit.select.VideoSelectActivity
import com.fenlenex.libraries.videoedit.trim.VideoTrimmerActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import testsupport.Hosts
import testsupport.StandIn
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaLibrariesTest {

    /**
     * Waits up to 10 s; step keeps its zero default, so each round runs the looper without moving
     * its clock.
     */
    private fun idleUntil(condition: () -> Boolean) = testsupport.idleUntil(timeoutMs = 10_000, done = condition)

    @Test
    fun clipOfAnOnlinePictureReturnsTheUriOfASavedCrop() {
        // a 400x300 picture, red left half and blue right half, on the server as the H5 page hands its URL over
        val picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        Canvas(picture).apply {
            drawColor(Color.RED)
            drawRect(200f, 0f, 400f, 300f, Paint().apply { color = Color.BLUE })
        }
        val file = File.createTempFile("picture", ".png").apply { outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // Starts the server on first use, before the upload needs it.
        StandIn.baseUrl
        val uploaded = CountDownLatch(1)
        var answer = ""
        OssUploader.uploadDirect(arrayOf(file), "Image") { answer = it; uploaded.countDown() }
        // The upload answers on another thread; the latch holds the test until the callback has
        // stored its answer, for at most 30 s.
        uploaded.await(30, TimeUnit.SECONDS)
        // One file was uploaded, so the answer must hold exactly one URL.
        val url = Gson().fromJson(answer, MultiUploadResult::class.java).data.single()

        val controller = Robolectric.buildActivity(
            ClipImageActivity::class.java,
            Hosts.launchedIntent { ClipImageActivity.startForUrl(it, url, 1f, 60016) }
        ).setup()
        val activity = controller.get()
        val clipView = activity.findViewById<ClipImageView>(com.fenlenex.libraries.imageclip.R.id.imageView)
        idleUntil { clipView.canClip() }
        activity.findViewById<TextView>(com.fenlenex.libraries.imageclip.R.id.clip_confirm).performClick()
        idleUntil { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result is a file URI whose path is read directly.
        val saved = File(shadowOf(activity).resultIntent.data!!.path!!)
        val crop = saved.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // the square window over the middle of the picture: 300x300, red on its left, blue on its right
        assertEquals(300, crop.width)
        assertEquals(300, crop.height)
        // A 300-wide window centred on the 400-wide picture starts at x 50, so crop x 10 is
        // picture x 60 (red) and crop x 290 is picture x 340 (blue). The 200 and 50 bounds leave
        // room for small colour shifts.
        assertTrue(Color.red(crop.getPixel(10, 150)) > 200 && Color.blue(crop.getPixel(10, 150)) < 50)
        assertTrue(Color.blue(crop.getPixel(290, 150)) > 200 && Color.red(crop.getPixel(290, 150)) < 50)
    }

    @Test
    fun videoSelectionOpensOnAllVideosWithTheRecordTile() {
        val activity = Robolectric.buildActivity(
            VideoSelectActivity::class.java,
            Hosts.launchedIntent { VideoSelectActivity.launch(it, "com.fenlenex.hxxfapp", 60017) }
        ).setup().get()

        assertEquals("所有视频", activity.findViewById<TextView>(com.fenlenex.libraries.videoedit.R.id.folder_name).text.toString())
        // no videos on this device: only the record tile
        assertEquals(1, activity.findViewById<GridView>(com.fenlenex.libraries.videoedit.R.id.video_grid_view).adapter.count)
    }

    @Test
    fun trimmingAVideoThatCannotBeReadGivesUp() {
        val activity = Robolectric.buildActivity(
            VideoTrimmerActivity::class.java,
            Hosts.launchedIntent { VideoTrimmerActivity.startForResult(it, "/sdcard/missing.mp4", 60005) }
        ).setup().get()

        // The file never loads, so finishing here gives up with a cancelled result.
        activity.findViewById<android.view.View>(com.fenlenex.libraries.videoedit.R.id.trimmer_finish).performClick()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
