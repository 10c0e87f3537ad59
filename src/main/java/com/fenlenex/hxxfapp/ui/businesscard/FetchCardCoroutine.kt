/*
 * Shows a no-network snackbar on ShowBusinessCardFragment, written as a suspend function over a
 * CoroutineScope. It switches the status bar to a transparent style for the warning, shows the
 * snackbar in cl_warning, waits, then restores the primary-colour status bar.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.gyf.immersionbar.ImmersionBar
import app.attributes.ToastUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import com.fenlenex.hxxfapp.R

/**
 * 显示无网络提示，结束后恢复状态栏样式
 */
class FetchCardCoroutine(private val fragment: ShowBusinessCardFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // An already visible warning returns early, so repeated calls neither stack snackbars nor
        // restyle the bars.
        if (fragment.warningSnack?.isShown == true) {
            return
        } else {
            ImmersionBar.with(fragment)
                .transparentStatusBar()
                .navigationBarColor(R.color.colorSnack)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init()
            // Bringing cl_warning to the front keeps the snackbar drawn above its sibling views.
            fragment.requireView().findViewById<CoordinatorLayout>(R.id.cl_warning).bringToFront()
            fragment.warningSnack = ToastUtils.showSnack(
                fragment.requireView().findViewById<CoordinatorLayout>(R.id.cl_warning),
                R.layout.layout_no_network,
                3000
            ) {
                fragment.dismissWarningSnack()
            }
            // The 3500 wait outlasts the 3000 duration passed to showSnack by 500 before the
            // status bar is restored.
            delay(3500L)
            ImmersionBar.with(fragment)
                .statusBarColor(R.color.colorPrimaryDark)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init()
        }
    }
}
