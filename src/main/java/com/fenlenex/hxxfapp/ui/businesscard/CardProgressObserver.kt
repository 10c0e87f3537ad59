/*
 * Shows the result of a card edit as a short-lived SuccessDialog over ShowBusinessCardFragment.
 * For each handled Boolean, a coroutine shows the dialog and styles the status bar with
 * ImmersionBar while it is up. After 1.5 seconds it dismisses the dialog, and the dismiss listener
 * then removes that styling.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.ktx.destroyImmersionBar
import app.attributes.Resource
import app.ui.dialog.SuccessDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.fenlenex.hxxfapp.R

class CardProgressObserver(private val fragment: ShowBusinessCardFragment) : Observer<Resource<Boolean>> {
    override fun onChanged(t: Resource<Boolean>) {
        handleSaveResult(t)
    }

    /**
     *处理名片编辑结果
     */
    private fun handleSaveResult(result: Resource<Boolean>) {
        result.getContentIfNotHandled()?.let { success ->
            fragment.lifecycleScope.launch(Dispatchers.Main) {
                val successDialog = SuccessDialog(fragment.requireContext())
                successDialog.setState(success, "名片编辑成功")
                successDialog.show()
                fragment.activity?.let {
                    ImmersionBar.with(it, successDialog)
                        .statusBarColor(R.color.colorPrimaryDark)
                        .statusBarDarkFont(true)
                        .fitsSystemWindows(true)
                        .init()
                }
                successDialog.setOnDismissListener {
                    fragment.destroyImmersionBar(successDialog)
                }
                //显示1.5s后关闭
                try {
                    delay(1_500)
                } finally {
                    // The finally block dismisses the dialog even when the delay is cancelled, so
                    // the dialog is not left open and its dismiss listener still runs.
                    successDialog.dismiss()
                }
            }
        }
    }
}
