/*
 * Runnable that has the edit fragment show its last display popup; RemoveItemAction posts it.
 */
package com.fenlenex.hxxfapp.ui.article

class PostDelayedRefreshRunnable(private val fragment: ArticleEditFragment) : Runnable {
    override fun run() {
        fragment.showLastDisplayPopup()
    }
}
