/*
 * Releases the ImmersionBar bound to warningDialog through the fragment, undoing the styling
 * ShowWarningDialogAction applies.
 */
package com.fenlenex.hxxfapp.ui.article

import com.gyf.immersionbar.ktx.destroyImmersionBar
import com.gyf.immersionbar.ImmersionBar
import app.ui.dialog.WarningDialog

class ShowWarningDialogWithFragment(
    private val fragment: ArticleEditFragment,
    private val warningDialog: WarningDialog
) : () -> Unit {
    override fun invoke() {
        fragment.destroyImmersionBar(warningDialog)
    }
}
