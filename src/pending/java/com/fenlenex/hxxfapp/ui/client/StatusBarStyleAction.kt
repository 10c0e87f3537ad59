package com.fenlenex.hxxfapp.ui.client

import com.fenlenex.hxxfapp.R
import f.h.a.h_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class StatusBarStyleAction(
    private val isInitStyle: Boolean,
    private val fragment: CluePackListFragment
) : () -> Unit {

    override fun invoke() = applyStatusBarStyle()

    fun applyStatusBarStyle() {
        if (isInitStyle) {
            GlobalScope.launch(Dispatchers.Main) {
                val dialog = fragment.loadingDialog!!
                fragment.activity?.let {
                    // Bar colours and font style while the loading dialog is shown
                    val builder = h_2.r0(it, dialog)
                    builder.g0(R.color.colorPrimaryDark)
                    builder.P(R.color.colorSnack)
                    builder.j0(true)
                    builder.m(true)
                    builder.H()
                }
            }
        } else {
            val dialog = fragment.loadingDialog!!
            fragment.activity?.let {
                // Bar colours and font style while the loading dialog is shown
                val builder = h_2.r0(it, dialog)
                builder.g0(R.color.colorPrimaryDark)
                builder.P(R.color.colorSnack)
                builder.j0(true)
                builder.m(true)
                builder.H()
            }
        }
    }
}
