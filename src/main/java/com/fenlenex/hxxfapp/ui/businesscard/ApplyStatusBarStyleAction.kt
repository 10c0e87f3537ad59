/*
 * Styles the system bars through ImmersionBar, bound to the fragment's activity and its loading
 * dialog. It sets the status-bar and navigation-bar colors, dark status-bar font and system-window
 * fitting. When isInitStyle is true, the work is posted to the main dispatcher instead of running
 * at once on the caller's thread.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import com.fenlenex.hxxfapp.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.gyf.immersionbar.ImmersionBar

class ApplyStatusBarStyleAction(private val isInitStyle: Boolean,private val context: BusinessCardShareFragment) : () -> Unit {
    override fun invoke() {
        if (isInitStyle) {
            // Launched in GlobalScope, so it runs later on the main thread and is not cancelled
            // when the fragment goes away.
            GlobalScope.launch(Dispatchers.Main) {
                val dialog = this@ApplyStatusBarStyleAction.context.loadingDialog!!
                this@ApplyStatusBarStyleAction.context.activity?.let { activity ->
                    ImmersionBar.with(activity, dialog).apply {
                        statusBarColor(R.color.colorPrimaryDark)
                        navigationBarColor(R.color.colorSnack)
                        statusBarDarkFont(true)
                        fitsSystemWindows(true)
                        init()
                    }
                }
            }
        } else {
            // Both branches need loadingDialog to be non-null, or they throw NullPointerException,
            // while a detached fragment just skips the styling.
            val dialog = context.loadingDialog!!
            context.activity?.let { activity ->
                ImmersionBar.with(activity, dialog).apply {
                    statusBarColor(R.color.colorPrimaryDark)
                    navigationBarColor(R.color.colorSnack)
                    statusBarDarkFont(true)
                    fitsSystemWindows(true)
                    init()
                }
            }
        }
    }
}
