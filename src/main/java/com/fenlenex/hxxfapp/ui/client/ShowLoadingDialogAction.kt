/*
 * Applies status-bar and navigation-bar styling to the loading dialog of a
 * CluePackListNotiFragment and is invoked as a plain function. With isInitStyle set, the styling
 * is posted to a coroutine on the main dispatcher and is skipped if the dialog has been cleared by
 * the time it runs. Without it, the styling runs at once on the calling thread.
 */
package com.fenlenex.hxxfapp.ui.client

import com.gyf.immersionbar.ImmersionBar
import com.fenlenex.hxxfapp.R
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
                val dialog = fragment.loadingDialog ?: return@launch // 已在样式生效前关闭
                fragment.activity?.let {
                    ImmersionBar.with(it, dialog).apply {
                        statusBarColor(R.color.colorPrimaryDark)
                        navigationBarColor(R.color.colorSnack)
                        statusBarDarkFont(true)
                        fitsSystemWindows(true)
                    }.init()
                }
            }
        } else {
            // This path assumes fragment.loadingDialog is already set; a null value throws
            // NullPointerException.
            val dialog = fragment.loadingDialog!!
            fragment.activity?.let {
                ImmersionBar.with(it, dialog).apply {
                    statusBarColor(R.color.colorPrimaryDark)
                    navigationBarColor(R.color.colorSnack)
                    statusBarDarkFont(true)
                    fitsSystemWindows(true)
                }.init()
            }
        }
    }
}
