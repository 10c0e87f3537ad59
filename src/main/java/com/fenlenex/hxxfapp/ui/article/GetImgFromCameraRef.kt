/*
 * Casts receiver to ArticleEditFragment (any other type throws), then requests camera permission.
 */
package com.fenlenex.hxxfapp.ui.article

class GetImgFromCameraRef(private val receiver: Any) : () -> Unit {
    override fun invoke() {
        (receiver as ArticleEditFragment).requestCameraPermission()
    }
}
