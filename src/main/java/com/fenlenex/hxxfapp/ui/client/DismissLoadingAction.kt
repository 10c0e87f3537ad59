/*
 * Releases the loading dialog's immersion-bar state, then clears the fragment's reference to it.
 */
package com.fenlenex.hxxfapp.ui.client

import com.gyf.immersionbar.ktx.destroyImmersionBar

class DismissLoadingAction(private val fragment: CluePackListFragment) : () -> Unit {
    override fun invoke() = dismissLoading()

    fun dismissLoading() {
        // Throws if no dialog is set.
        val dialog = fragment.loadingDialog!!
        fragment.destroyImmersionBar(dialog)
        fragment.loadingDialog = null
    }
}
