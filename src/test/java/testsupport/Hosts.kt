package testsupport

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentFactory
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Hosts started as their callers start them: [launch] runs the host's own launcher from a plain activity,
 * and the Intent it started opens the host. A destination whose fragment class has not joined the build
 * yet comes up as a blank Fragment, so the host and its NavController still start.
 */
object Hosts {

    fun launchedIntent(launch: (AppCompatActivity) -> Unit): Intent {
        val from = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        launch(from)
        return shadowOf(from).nextStartedActivity
    }

    fun <T : Activity> start(host: Class<T>, launch: (AppCompatActivity) -> Unit): T {
        val controller = Robolectric.buildActivity(host, launchedIntent(launch))
        (controller.get() as? FragmentActivity)?.supportFragmentManager?.fragmentFactory = BlankForMissing
        return controller.setup().get()
    }

    private object BlankForMissing : FragmentFactory() {
        override fun instantiate(classLoader: ClassLoader, className: String): Fragment = try {
            super.instantiate(classLoader, className)
        } catch (e: Fragment.InstantiationException) {
            Fragment()
        }
    }
}
