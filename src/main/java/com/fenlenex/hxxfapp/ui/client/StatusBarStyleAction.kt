/*
 * Styles the status and navigation bars for the fragment's loading dialog through ImmersionBar,
 * with the same settings on both branches. The init path defers the work to the main thread, while
 * the other path styles at once. Nothing is applied when the fragment has no activity.
 */
package com.fenlenex.hxxfapp.ui.client

import com.gyf.immersionbar.ImmersionBar
import com.fenlenex.hxxfapp.R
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
            // GlobalScope is not cancelled with the fragment, so the dialog is read again when the
            // coroutine actually runs.
            GlobalScope.launch(Dispatchers.Main) {
                val dialog = fragment.loadingDialog ?: return@launch // 已在样式生效前关闭
                fragment.activity?.let {
                    // Bar colours and font style while the loading dialog is shown
                    val builder = ImmersionBar.with(it, dialog)
                    builder.statusBarColor(R.color.colorPrimaryDark)
                    builder.navigationBarColor(R.color.colorSnack)
                    builder.statusBarDarkFont(true)
                    builder.fitsSystemWindows(true)
                    builder.init()
                }
            }
        } else {
            // Unlike the deferred path, this one needs a dialog to be set and throws if it is
            // null.
            val dialog = fragment.loadingDialog!!
            fragment.activity?.let {
                // Bar colours and font style while the loading dialog is shown
                val builder = ImmersionBar.with(it, dialog)
                builder.statusBarColor(R.color.colorPrimaryDark)
                builder.navigationBarColor(R.color.colorSnack)
                builder.statusBarDarkFont(true)
                builder.fitsSystemWindows(true)
                builder.init()
            }
        }
    }
}
