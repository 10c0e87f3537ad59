package com.fenlenex.hxxfapp.ui.article

import app.ui.dialog.WarningDialog
import f.h.a.w.a

class ShowWarningDialogWithFragment(
    private val fragment: ArticleEditFragment,
    private val warningDialog: WarningDialog
) : () -> Unit {
    override fun invoke() {
        a.b(fragment, warningDialog)
    }
}
