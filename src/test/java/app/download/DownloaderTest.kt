/*
 * Serves a fixed body from a local JDK HttpServer and downloads it to a temp file through
 * Downloader.download. It then checks both the file's bytes and the progress positions passed to
 * the callback.
 */
package app.download

import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class DownloaderTest {

    @Test
    fun progressCountsEveryChunkIncludingTheFirst() {
        // 300 * 1024 = 307200 bytes, and toByte wraps, so the pattern repeats every 256 bytes.
        val body = ByteArray(300 * 1024) { it.toByte() }
        // Port 0 lets the OS pick a free port, which is read back through server.address.port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/app.apk") { exchange ->
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        val file = File.createTempFile("update", ".apk")
        val positions = mutableListOf<Long>()
        try {
            Downloader.download("http://127.0.0.1:${server.address.port}/app.apk", file, 0L, 0L) { position, _ ->
                positions.add(position)
            }
        } finally {
            // Stopped in finally so a failed download does not leave the server running.
            server.stop(0)
        }

        assertArrayEquals(body, file.readBytes())
        // the last position read in the loop already covers the whole body
        assertEquals(body.size.toLong(), positions[positions.size - 2])
    }
}
