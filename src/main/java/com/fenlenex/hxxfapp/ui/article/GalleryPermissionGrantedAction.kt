/*
 * Runs after gallery permission is granted: logs, then has the edit fragment open its image
 * picker.
 */
package com.fenlenex.hxxfapp.ui.article

import app.attributes.logDebug

class GalleryPermissionGrantedAction(private val fragment: ArticleEditFragment) : () -> Unit {
    override fun invoke() {
        "getImgFromCamera onPermissionGranted".logDebug("ArticleEditFrag")
        fragment.pickImage()
    }
}
