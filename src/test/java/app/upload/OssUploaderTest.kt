/*
 * Uploads a 3000-byte file with OssUploader.uploadDirect and waits on a latch for the JSON answer.
 * It parses the answer as MultiUploadResult, then downloads its single URL and compares the bytes.
 */
package app.upload

import com.fenlenex.hxxfapp.model.bean.MultiUploadResult
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.StandIn
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class OssUploaderTest {

    @Test
    fun uploadAnswersUrlThatDownloadsTheSameBytes() {
        // Read only so StandIn is set up before the upload; the value is discarded.
        StandIn.baseUrl
        val photo = File.createTempFile("photo", ".jpg").apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        val done = CountDownLatch(1)
        var answer = ""

        OssUploader.uploadDirect(arrayOf(photo), "Image") { answer = it; done.countDown() }
        // Waits at most 30 seconds; the callback stores the answer before counting the latch down.
        done.await(30, TimeUnit.SECONDS)

        val result = Gson().fromJson(answer, MultiUploadResult::class.java)
        assertEquals(200, result.code)
        val download = OkHttpClient().newCall(Request.Builder().url(result.data.single()).build()).execute()
        assertArrayEquals(photo.readBytes(), download.body!!.bytes())
    }
}
