/*
 * Shows a confirm/cancel dialog. Its title, message, button labels and callbacks are stored as
 * properties and copied into the layout when the dialog is created. Each button dismisses the
 * dialog and then runs its callback. The error flag picks the confirm text colour.
 */
package app.ui.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.fenlenex.hxxfapp.R

class MessageDialog(context: Context) :
    AppBarDialog(context) {
    var title = "标题"
    var message = "消息"
    private var confirmText = "确定"
    private var cancelText = "取消"

    var onConfirm: (() -> Unit)? = null
    var onCancel: (() -> Unit)? = null

    // 为true，确认按钮使用colorError，为false，确认按钮使用colorMainTheme
    var error = false

    /**
     * The dialog is dismissed before the optional callback runs. When onConfirm is null, the
     * button only closes the dialog.
     */
    private fun onConfirmClicked(view: View){
        dismiss()
        onConfirm?.invoke()
    }

    private fun onCancelClicked(view: View){
        dismiss()
        onCancel?.invoke()
    }

    /**
     * The fields are read only here, and this runs from onCreate. Dialog calls onCreate on the
     * first show(), so texts changed after that are not shown.
     */
    private fun setupViews(){
        findViewById<TextView>(R.id.tv_message_dialog_dialog_title).text = title
        findViewById<TextView>(R.id.tv_message_dialog_dialog_content).text = message
        findViewById<Button>(R.id.btn_message_dialog_cancel).text = cancelText
        findViewById<Button>(R.id.btn_message_dialog_confirm).text = confirmText
        // The colour is resolved against the dialog's theme: colorError when error is true,
        // otherwise colorMainTheme.
        findViewById<Button>(R.id.btn_message_dialog_confirm).setTextColor(ResourcesCompat.getColor(
            findViewById<Button>(R.id.btn_message_dialog_confirm).resources,
            if (error)R.color.colorError else R.color.colorMainTheme,
            context.theme
        ))
        findViewById<Button>(R.id.btn_message_dialog_confirm).setOnClickListener(::onConfirmClicked)
        findViewById<Button>(R.id.btn_message_dialog_cancel).setOnClickListener(::onCancelClicked)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tips)
        setupViews()
        notifyShown()
    }

    /**
     * window is non-null once super.show() has run. The window then gets a transparent background
     * and no dimming. It is stretched to match the parent in both directions, with bottom gravity
     * and zero decor padding.
     */
    override fun show() {
        super.show()
        // 设置窗口属性
        window!!.setBackgroundDrawable(ColorDrawable(0))
        window!!.setDimAmount(0f)
        val params = window!!.attributes
        params.gravity = Gravity.BOTTOM
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        window!!.decorView.setPadding(0, 0, 0, 0)
        // 更改窗口属性后，调用此方法更新视图
        window!!.attributes = params
    }

    /**
     * This only stores the label and callback. It must be called before the first show() to reach
     * the button, because setupViews copies the label once.
     */
    fun setCancelButton(cancelText: String, onCancel: (() -> Unit)?) {
        this.cancelText = cancelText
        this.onCancel = onCancel
    }

    fun setConfirmButton(confirmText: String, onConfirm: (() -> Unit)?) {
        this.confirmText = confirmText
        this.onConfirm = onConfirm
    }

}
