package testsupport

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the main looper, its clock moved on by [step] each round, until [done] holds: the stand-in answers on IO
 * threads, and their results come back through the main looper.
 */
fun idleUntil(what: String = "condition", timeoutMs: Long = 15_000, step: Duration = Duration.ZERO, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // With step ZERO only tasks already due run; a longer step moves the looper clock, so
        // delayed posts fire too.
        shadowOf(Looper.getMainLooper()).idleFor(step)
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        // Gives the IO threads time to post their results before the next round.
        Thread.sleep(20)
    }
}
