/*
 * A no-argument callback that starts the camera through MainActivity once camera permission is
 * granted.
 */
package com.fenlenex.hxxfapp.ui.main

/**
 * 相机权限被允许
 */
class CameraPermissionGrantedAction(private val    mainActivity: MainActivity) : () -> Unit {
    override fun invoke() {
        onCameraGranted()
    }

    fun onCameraGranted() {
        mainActivity.launchCamera()
    }
}
