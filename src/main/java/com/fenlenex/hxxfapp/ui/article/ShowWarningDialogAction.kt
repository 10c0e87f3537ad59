/*
 * Styles system bars for the warning dialog: primary-dark status bar with dark font,
 * snack-coloured navigation bar.
 */
package com.fenlenex.hxxfapp.ui.article

import com.gyf.immersionbar.ImmersionBar
import app.ui.dialog.WarningDialog
import com.fenlenex.hxxfapp.R

class ShowWarningDialogAction(
    private val fragment: ArticleEditFragment,
    private val warningDialog: WarningDialog
) : () -> Unit {
    override fun invoke() {
        // Skipped when the fragment has no activity; init() applies the settings configured before
        // it.
        fragment.activity?.let {
            ImmersionBar.with(it, warningDialog).apply {
                statusBarColor(R.color.colorPrimaryDark)
                navigationBarColor(R.color.colorSnack)
                statusBarDarkFont(true)
                fitsSystemWindows(true)
                init()
            }
        }
    }
}
