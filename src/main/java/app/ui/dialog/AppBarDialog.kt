package app.ui.dialog

import android.app.Dialog
import android.content.Context

// Dialog that notifies its host to show or hide the app bar around its lifetime
abstract class AppBarDialog(context: Context) : Dialog(context) {

    private var onHide: (() -> Unit)? = null
    private var onShow: (() -> Unit)? = null

    /**
     * Call before the first show(); subclasses report shown from onCreate.
     */
    open fun setAppBarListeners(onAppBarShow: () -> Unit, onAppBarHide: () -> Unit) {
        onHide = onAppBarHide
        onShow = onAppBarShow
    }

    fun notifyShown() {
        onShow?.invoke()
    }

    /**
     * Runs the hide callback after the window goes, on every call.
     */
    override fun dismiss() {
        super.dismiss()
        onHide?.invoke()
    }
}
