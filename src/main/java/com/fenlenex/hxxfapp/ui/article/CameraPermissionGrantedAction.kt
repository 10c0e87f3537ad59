/*
 * Runs after camera permission is granted: logs the event, then has the edit fragment open the
 * camera.
 */
package com.fenlenex.hxxfapp.ui.article

import app.attributes.logDebug

class CameraPermissionGrantedAction(private val fragment: ArticleEditFragment) : () -> Unit {
    override fun invoke() {
        "getImgFromCamera onPermissionGranted".logDebug("ArticleEditFrag")
        fragment.openCamera()
    }
}
