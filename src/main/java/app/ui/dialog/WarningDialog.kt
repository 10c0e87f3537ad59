/*
 * Shows a confirm/cancel warning sheet anchored to the bottom of a full-size transparent window.
 * The message and both labels are copied into the views once in bindViews during onCreate, so
 * setMessage and setConfirmAction must be called before the first show for their values to appear.
 * Each button dismisses first, which fires the base hide callback, and then runs its action.
 */
package app.ui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.fenlenex.hxxfapp.R

class WarningDialog(context: Context) : AppBarDialog(context) {

    private var message = "消息"
    private var confirmText = "确定"
    private var cancelText = "取消"
    private var onConfirm: (() -> Unit)? = null
    private var onCancel: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_warning)
        bindViews()
        notifyShown()
    }

    fun onCloseClick(view: View) {
        dismiss()
    }

    fun onConfirmClick(view: View) {
        dismiss()
        onConfirm?.invoke()
    }

    fun onCancelClick(view: View) {
        dismiss()
        onCancel?.invoke()
    }

    fun bindViews() {
        // Tapping the outside area dismisses without calling either action.
        findViewById<View>(R.id.outsideArea).setOnClickListener { onCloseClick(it) }
        findViewById<TextView>(R.id.messageText).text = message
        findViewById<Button>(R.id.cancelButton).text = cancelText
        findViewById<Button>(R.id.confirmButton).text = confirmText
        findViewById<Button>(R.id.confirmButton).setOnClickListener { onConfirmClick(it) }
        findViewById<Button>(R.id.cancelButton).setOnClickListener { onCancelClick(it) }
    }

    /**
     * Applied after super.show, so the window fills the screen, anchored to the bottom,
     * transparent and undimmed.
     */
    override fun show() {
        super.show()
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setDimAmount(0f)
        val layoutParams: WindowManager.LayoutParams = window.attributes
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.decorView.setPadding(0, 0, 0, 0)
        window.attributes = layoutParams
    }

    fun setMessage(value: String) {
        message = value
    }

    /**
     * Sets the confirm label and action together; setOnConfirm changes only the action and keeps
     * the current label.
     */
    fun setConfirmAction(confirmText: String, action: (() -> Unit)?) {
        this.confirmText = confirmText
        onConfirm = action
    }

    fun setOnConfirm(action: (() -> Unit)?) {
        onConfirm = action
    }
}
