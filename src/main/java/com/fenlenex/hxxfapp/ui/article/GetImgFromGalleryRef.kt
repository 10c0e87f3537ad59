/*
 * Casts receiver to ArticleEditFragment (any other type throws), then requests album permission.
 */
package com.fenlenex.hxxfapp.ui.article

class GetImgFromGalleryRef(private val receiver: Any) : () -> Unit {
    override fun invoke() {
        (receiver as ArticleEditFragment).requestAlbumPermission()
    }
}
