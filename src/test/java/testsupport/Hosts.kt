package testsupport

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Hosts started as their callers start them: [launch] runs the host's own launcher from a plain activity,
 * and the Intent it started opens the host.
 */
object Hosts {

    /**
     * The launchers ignore a start within a second (wall clock) of their last one: waits until a second has passed
     * since the last start made in the JVM (the mark is a system property, which the Robolectric sandboxes share).
     */
    fun pastLaunchGuard() {
        // 1100 ms is the one-second guard plus a 100 ms margin. For example, with the last start
        // at 5000 and now at 5300, this sleeps 800 ms.
        val wait = (System.getProperty(LAST_LAUNCH)?.toLong() ?: 0L) + 1100 - System.currentTimeMillis()
        if (wait > 0) Thread.sleep(wait)
        // Stamped after the sleep, so the next call measures from this start.
        System.setProperty(LAST_LAUNCH, System.currentTimeMillis().toString())
    }

    private const val LAST_LAUNCH = "test.lastLaunch"

    fun launchedIntent(launch: (AppCompatActivity) -> Unit): Intent {
        pastLaunchGuard()
        // A bare AppCompatActivity acts as the caller the launcher starts from.
        val from = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        launch(from)
        // This is the Intent the launcher asked to start; the host itself is not opened here.
        return shadowOf(from).nextStartedActivity
    }

    fun <T : Activity> start(host: Class<T>, launch: (AppCompatActivity) -> Unit): T {
        return Robolectric.buildActivity(host, launchedIntent(launch)).setup().get()
    }
}
