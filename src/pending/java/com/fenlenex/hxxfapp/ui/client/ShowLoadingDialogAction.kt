package com.fenlenex.hxxfapp.ui.client

import com.fenlenex.hxxfapp.R
import f.h.a.h_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ShowLoadingDialogAction(
    private val isInitStyle: Boolean,
    private val fragment: CluePackListNotiFragment
) : () -> Unit {
    override fun invoke() {
        runLoadingDialog()
    }
    private fun runLoadingDialog() {
        if (isInitStyle) {
            // Styles the dialog bars later on the main thread
            GlobalScope.launch(Dispatchers.Main) {
                val dialog = fragment.dialogOf!!
                fragment.activity?.let {
                    h_2.r0(it, dialog).apply {
                        g0(R.color.colorPrimaryDark)
                        P(R.color.colorSnack)
                        j0(true)
                        m(true)
                    }.H()
                }
            }
        } else {
            val dialog = fragment.dialogOf!!
            fragment.activity?.let {
                h_2.r0(it, dialog).apply {
                    g0(R.color.colorPrimaryDark)
                    P(R.color.colorSnack)
                    j0(true)
                    m(true)
                }.H()
            }
        }
    }
}
