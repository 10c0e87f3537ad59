package com.fenlenex.hxxfapp.ui.article

import app.ui.dialog.WarningDialog
import com.fenlenex.hxxfapp.R
import f.h.a.h_2

class ShowWarningDialogAction(
    private val fragment: ArticleEditFragment,
    private val warningDialog: WarningDialog
) : () -> Unit {
    override fun invoke() {
        fragment.A()?.let {
            h_2.r0(it, warningDialog).apply {
                g0(R.color.colorPrimaryDark)
                P(R.color.colorSnack)
                j0(true)
                m(true)
                H()
            }
        }
    }
}
