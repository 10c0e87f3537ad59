package com.fenlenex.hxxfapp.ui.businesscard

import com.fenlenex.hxxfapp.R
import f.h.a.h_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ApplyStatusBarStyleAction(private val isInitStyle: Boolean,private val context: BusinessCardShareFragment) : () -> Unit {
    override fun invoke() {
        if (isInitStyle) {
            GlobalScope.launch(Dispatchers.Main) {
                val dialog = this@ApplyStatusBarStyleAction.context.loadingDialog!!
                this@ApplyStatusBarStyleAction.context.activity?.let { activity ->
                    h_2.r0(activity, dialog).apply {
                        g0(R.color.colorPrimaryDark)
                        P(R.color.colorSnack)
                        j0(true)
                        m(true)
                        H()
                    }
                }
            }
        } else {
            val dialog = context.loadingDialog!!
            context.activity?.let { activity ->
                h_2.r0(activity, dialog).apply {
                    g0(R.color.colorPrimaryDark)
                    P(R.color.colorSnack)
                    j0(true)
                    m(true)
                    H()
                }
            }
        }
    }
}
