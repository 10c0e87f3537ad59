package com.fenlenex.hxxfapp.ui.client

import f.h.a.w.a

class DismissLoadingAction(private val fragment: CluePackListFragment) : () -> Unit {
    override fun invoke() = dismissLoading()

    fun dismissLoading() {
        val dialog = fragment.loadingDialog!!
        a.b(fragment, dialog)
        fragment.loadingDialog = null
    }
}
