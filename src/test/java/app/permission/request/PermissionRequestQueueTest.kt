/*
 * Exercises PermissionRequestQueue through a fragment that asks for storage and camera access. The
 * fragment builds a PermissionTrigger, registers denial and completion listeners, queues it with a
 * PermissionHint and forwards onRequestPermissionsResult to the queue. Each test brings about a
 * result (granted up front, mixed, empty or all denied), idles the main looper so posted work
 * runs, and reads the listener fields.
 */
package app.permission.request

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PermissionRequestQueueTest {

    /** Requests the camera the way ArticleEditFragment does (requestCameraPermission / onRequestPermissionsResult). */
    class CameraFragment : Fragment() {
        /**
         * nextRequestCode supplies the code the result comes back with, which lets
         * handlePermissionsResult match the answer to this trigger.
         */
        private val permissionRequester = PermissionRequestQueue()
        var finished = false
        var denied: Array<String>? = null

        fun requestCameraPermission() {
            val req = PermissionTrigger(this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA),
                permissionId = permissionRequester.nextRequestCode())
            req.configureListeners {
                onDenied { denied = it }
                onFinished { finished = true }
            }
            permissionRequester.addHandle(req,
                PermissionHint("打开摄像机", "相机功能需要系统允许读写外部存储权限以及摄像头权限，请尽快设置", true, false))
        }

        /**
         * Without this forwarding the queue never sees the result, and neither listener fires.
         */
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            permissionRequester.handlePermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * JUnit creates a new instance per test, so each test gets its own activity and fragment;
     * commitNow attaches the fragment before any permission is asked for.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val fragment = CameraFragment().also {
        activity.supportFragmentManager.beginTransaction().add(it, "camera").commitNow()
    }

    @Test
    fun grantedCameraRequestReachesOnFinished() {
        // With all three permissions granted in the shadow application beforehand, the request
        // completes without a result round trip, so onFinished fires and onDenied does not.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

        fragment.requestCameraPermission()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(fragment.finished)
        assertNull(fragment.denied)
    }

    @Test
    fun deniedStorageShowsTheHintAndReportsTheDeniedPermissionsOnClose() {
        fragment.requestCameraPermission()
        val request = shadowOf(activity).lastRequestedPermission
        // Only CAMERA is granted, leaving the two storage permissions denied.
        val results = request.requestedPermissions.map {
            if (it == Manifest.permission.CAMERA) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        }
        // The result is delivered to the activity so the fragment machinery routes it to the
        // fragment by its request code, as a real system answer would be.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results.toIntArray())
        shadowOf(Looper.getMainLooper()).idle()

        val hint = ShadowDialog.getLatestDialog()
        assertEquals("打开摄像机", hint.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString())
        // Cancelling the hint is what reports the denied subset to onDenied; onFinished stays
        // false.
        hint.cancel()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(setOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            fragment.denied!!.toSet())
        assertTrue(!fragment.finished)
    }

    @Test
    fun cancelledRequestIsNotTakenAsGranted() {
        fragment.requestCameraPermission()
        // a request cut short (another one in flight, or interrupted) comes back with empty arrays
        activity.onRequestPermissionsResult(shadowOf(activity).lastRequestedPermission.requestCode, emptyArray(), IntArray(0))
        shadowOf(Looper.getMainLooper()).idle()

        // An empty answer must not be taken as success, so onFinished never runs.
        assertTrue(!fragment.finished)
    }

    @Test
    fun goingToSettingsFromTheHintReportsNoDenialYet() {
        fragment.requestCameraPermission()
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        shadowOf(Looper.getMainLooper()).idle()

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button defers the denial, and onDenied has still not run once the looper is
        // idle.
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(fragment.denied)
    }
}
