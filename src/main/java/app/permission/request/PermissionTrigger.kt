/*
 * Wraps one runtime permission request for either an Activity or a Fragment, sends it, and
 * interprets the result callbacks the host forwards to it. The host first calls requestWithConfig,
 * which stores the optional hint and asks the system for the permissions. It then passes
 * onRequestPermissionsResult and onActivityResult here. A full grant fires onFinished. A denial
 * either fires onDenied at once or, when a hint exists, shows a dialog that can open a settings
 * screen. Coming back from that screen re-requests the same permissions, so the cycle repeats
 * until it is granted or the dialog is dismissed.
 */
package app.permission.request

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import app.attributes.logVerbose

/**
 * Every request and dialog path uses activity when it is non-null and otherwise dereferences
 * fragment with !!, so exactly one of the two is expected to be set; if both are null, a
 * NullPointerException is thrown.
 */
class PermissionTrigger(
        private val activity: Activity?,
        private val permissions: Array<out String>,
        private val permissionId: Int,
        private val fragment: Fragment?
) {

    constructor(activity: Activity, permissions: Array<out String>, permissionId: Int) : this(activity, permissions, permissionId, null)
    constructor(fragment: Fragment, permissions: Array<out String>, permissionId: Int) : this(null, permissions, permissionId, fragment)

    /**
     * Becomes true once onFinished or onDenied has been reached. It stays false while a dialog is
     * showing or the user is in settings.
     */
    private var completed = false
    private var config: PermissionHint? = null
    /**
     * The listeners are optional: every use checks isInitialized first, so if configureListeners
     * was never called, the outcome is recorded only in completed.
     */
    private lateinit var mListenerBuilder: ListenerBuilder

    val isCompleted: Boolean
        get() = completed

    fun getPermissionId(): Int = permissionId

    /**
     * Packs the permissions and id with a copy() of the current hint; createForFragment takes this
     * exact pair to build an equivalent trigger.
     */
    fun buildRequestData(): Pair<RequestData, PermissionHint?>
            = RequestData(permissions, permissionId) to config?.copy()

    /**
     * @return 是否消费掉了结果
     */
    fun onActivityResult(requestCode: Int,
                         resultCode: Int,
                         data: Intent?): Boolean {
        logVerbose("handleActivityResult requestCode = $requestCode", TAG)
        // Both dialog buttons launch settings with permissionId as the request code, so a match
        // here means the user is back from settings. Re-requesting then routes the fresh grants
        // through onRequestPermissionsResult again. resultCode and data are ignored.
        return if (requestCode == permissionId) {
            // 重新在走一遍申请权限流程
            activity?.let {
                ActivityCompat.requestPermissions(it,
                        permissions,
                        permissionId
                )
            } ?: fragment!!.requestPermissions(permissions, requestCode)
            true
        } else {
            false
        }
    }

    /**
     * Returns 0 when the result belongs to another request id, 1 while a hint dialog is showing
     * and the flow is unfinished, and 2 once the outcome has been delivered and completed is set.
     */
    fun onRequestPermissionsResult(requestCode: Int,
                                   permissions: Array<out String>,
                                   grantResults: IntArray): Int {
        logVerbose("handleRequestPermissionsResult(requestCode: $requestCode, permissions: ${permissions.contentToString()}, grantResults: ${grantResults.contentToString()})", TAG)
        logVerbose("handleRequestPermissionsResult permissionId = $permissionId", TAG)

        if (requestCode != permissionId) {
            // 不是本次申请的结果，不处理
            return 0
        }

        // On API 26 and up, when the first requested permission is REQUEST_INSTALL_PACKAGES, that
        // entry is judged by canRequestPackageInstalls instead of its grant result, so index 0 is
        // dropped. For example, [REQUEST_INSTALL_PACKAGES, CAMERA] with grants [DENIED, GRANTED]
        // gives others [CAMERA] and otherGrants [GRANTED].
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && this.permissions[0] == Manifest.permission.REQUEST_INSTALL_PACKAGES) {
            // 第一项之外的权限与结果
            val others = permissions.drop(1)
            val otherGrants = grantResults.drop(1)


            val canInstallApk = (activity
                    ?.packageManager
                    ?: fragment!!.requireActivity().packageManager)
                    .canRequestPackageInstalls()
            // An empty grantResults counts as a denial. If only the install permission was
            // requested, otherGrants is empty and all() returns true, so success rests on
            // canInstallApk alone.
            val permissionGranted = grantResults.isNotEmpty() && otherGrants.all { it == PackageManager.PERMISSION_GRANTED }


            if (permissionGranted && canInstallApk) {
                if (::mListenerBuilder.isInitialized) {
                    mListenerBuilder.onFinished?.invoke()
                }
                completed = true
                // 处理完成，不需要分发
                return 2
            }

            if (config != null) {

                // The dismiss listener also runs after the positive button closes the dialog. This
                // flag keeps it from reporting a denial while the user is heading to settings,
                // where onActivityResult picks the flow back up.
                var openingSettings = false
                val builder = if (activity != null) {
                    AlertDialog.Builder(activity)
                            .setTitle(config!!.title)
                            .setMessage(config!!.message)
                            .setPositiveButton("立刻前往设置") { _, _ ->
                                openingSettings = true
                                // With nothing requested besides installs, the button opens the
                                // unknown-app-sources screen. Otherwise it opens the app details
                                // page, where the other runtime permissions can be granted.
                                if (otherGrants.isEmpty()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        activity.startActivityForResult(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), permissionId)
                                    } else {
                                        // 凑数的
                                        activity.startActivityForResult(Intent().apply {
                                            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                            data = Uri.fromParts("package", activity.packageName, null)
                                        }, permissionId)
                                    }
                                } else {
                                    activity.startActivityForResult(Intent().apply {
                                        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                        data = Uri.fromParts("package", activity.packageName, null)
                                    }, permissionId)
                                }
                            }
                } else {
                    AlertDialog.Builder(fragment!!.requireContext())
                            .setTitle(config!!.title)
                            .setMessage(config!!.message)
                            .setPositiveButton("立刻前往设置") { _, _ ->
                                openingSettings = true
                                if (otherGrants.isEmpty()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        fragment.startActivityForResult(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), permissionId)
                                    } else {
                                        // 凑数的
                                        fragment.startActivityForResult(Intent().apply {
                                            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                            data = Uri.fromParts("package", fragment.requireActivity().packageName, null)
                                        }, permissionId)
                                    }
                                } else {
                                    fragment.startActivityForResult(Intent().apply {
                                        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                        data = Uri.fromParts("package", fragment.requireActivity().packageName, null)
                                    }, permissionId)
                                }
                            }
                }

                // Cancelability comes from the hint. Dismissing the dialog any way other than the
                // button reports the other permissions whose entry is not GRANTED, then marks the
                // flow completed.
                builder.setCancelable(config!!.cancelable)
                        .setOnDismissListener {
                            if (openingSettings) return@setOnDismissListener
                            if (::mListenerBuilder.isInitialized) {
                                mListenerBuilder.onDenied?.invoke(
                                        others.filterIndexed { index, _ -> otherGrants[index] != PackageManager.PERMISSION_GRANTED }
                                                .toTypedArray()
                                )
                            }

                            completed = true
                        }
                        .create()
                        .show()
                // 处理没完成，需要继续分发
                return 1
            } else {
                // Without a hint, the denial is reported at once. The install permission itself
                // never appears in the array, so if every other permission was granted but
                // installs are blocked, onDenied receives an empty array.
                if (::mListenerBuilder.isInitialized) {
                    mListenerBuilder.onDenied?.invoke(
                            others.filterIndexed { index, _ -> otherGrants[index] != PackageManager.PERMISSION_GRANTED }
                                    .toTypedArray()
                    )
                }

                completed = true
                // 处理完成，不需要分发
                return 2
            }

        } else {
            // Every entry must be GRANTED. An empty array, as when the request was interrupted,
            // counts as denied.
            val permissionGranted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            if (permissionGranted) {
                if (::mListenerBuilder.isInitialized) {
                    mListenerBuilder.onFinished?.invoke()
                }
                completed = true
                // 处理完成，不需要分发
                return 2
            }

            if (config == null) {
                if (::mListenerBuilder.isInitialized) {
                    // getOrNull treats permissions that have no matching grant entry as denied.
                    // For example, [A, B] with grants [GRANTED] reports [B].
                    mListenerBuilder.onDenied?.invoke(
                            permissions.filterIndexed { index, _ -> grantResults.getOrNull(index) != PackageManager.PERMISSION_GRANTED }
                                    .toTypedArray()
                    )
                }

                completed = true
                // 处理完成，不需要分发
                return 2
            }

            var openingSettings = false
            // Same dialog as in the install branch, but the button always opens the app details
            // page.
            val builder = if (activity != null) {
                AlertDialog.Builder(activity)
                        .setTitle(config!!.title)
                        .setMessage(config!!.message)
                        .setPositiveButton("立刻前往设置") { _, _ ->
                            openingSettings = true
                            activity.startActivityForResult(Intent().apply {
                                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                data = Uri.fromParts("package", activity.packageName, null)
                            }, permissionId)
                        }
            } else {
                AlertDialog.Builder(fragment!!.requireContext())
                        .setTitle(config!!.title)
                        .setMessage(config!!.message)
                        .setPositiveButton("立刻前往设置") { _, _ ->
                            openingSettings = true
                            fragment.startActivityForResult(Intent().apply {
                                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                data = Uri.fromParts("package", fragment.requireActivity().packageName, null)
                            }, permissionId)
                        }
            }
            builder.setCancelable(config!!.cancelable)
                    .setOnDismissListener {
                        if (openingSettings) return@setOnDismissListener
                        if (::mListenerBuilder.isInitialized) {
                            mListenerBuilder.onDenied?.invoke(
                                    permissions.filterIndexed { index, _ -> grantResults.getOrNull(index) != PackageManager.PERMISSION_GRANTED }
                                            .toTypedArray()
                            )
                        }

                        completed = true
                    }
                    .create()
                    .show()
            // 处理没完成，需要继续分发
            return 1
        }
    }

    override fun toString(): String {
        return "PermissionTrigger(activity=$activity, permissions=${permissions.contentToString()}, permissionId=$permissionId, fragment=$fragment)"
    }

    /**
     * The hint is stored before the request because the result handler reads config when a denial
     * arrives. Listeners only need to be set before the result comes back.
     */
    fun requestWithConfig(config: PermissionHint?) {
        this.config = config
        activity?.let {
            ActivityCompat.requestPermissions(it, this.permissions, permissionId)
        } ?: fragment!!.requestPermissions(this.permissions, this.permissionId)
    }

    /**
     * Creates a fresh builder each call and runs the block on it once, replacing any listeners set
     * earlier.
     */
    fun configureListeners(listenerBuilder: ListenerBuilder.() -> Unit) {
        this.mListenerBuilder = ListenerBuilder().also {
            listenerBuilder(it)
        }
    }

    /**
     * Holds the two optional callbacks; any that are unset are skipped through ?.invoke.
     */
    class ListenerBuilder {

        internal var onFinished: (() -> Unit)? = null
        internal var onDenied: ((permissions: Array<String>) -> Unit)? = null

        fun onFinished(action: () -> Unit) {
            this.onFinished = action
        }

        fun onDenied(action: (permissions: Array<String>) -> Unit) {
            this.onDenied = action
        }

    }

    companion object {
        private const val TAG = "PermissionTrigger"

        /**
         * Sets the hint directly without sending a request; the flow continues only when
         * onActivityResult or a later request triggers it.
         */
        fun createForFragment(
                fragment: Fragment,
                requestDatas: Pair<RequestData, PermissionHint?>): PermissionTrigger {
            return PermissionTrigger(
                    fragment,
                    requestDatas.first.getPermissions(),
                    requestDatas.first.getPermissionId())
                    .apply {
                        config = requestDatas.second
                    }
        }
    }

}
