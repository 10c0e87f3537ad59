/*
 * Full-window dialog that reports a detected reprint, shows message, and offers confirm or close.
 * initViews copies message into the content view once and binds both buttons. Confirm dismisses
 * and then runs the registered callback, while close only dismisses. show() makes the window
 * transparent, undimmed, bottom-anchored and full size after the base show.
 */
package app.ui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import com.fenlenex.hxxfapp.R


class ReprintDetectedDialog(context: Context) : AppBarDialog(context) {

    // 待展示的提示消息，带默认值
    var message: String = "消息"

    // 确认按钮点击后的回调，用于外部定制后续逻辑
    private var onConfirm: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_reprint_article_detected)

        initViews()

        notifyShown()
    }

    override fun show() {
        super.show()
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setDimAmount(0f)

        val layoutParams = window?.attributes
        layoutParams?.gravity = Gravity.BOTTOM
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.attributes = layoutParams
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tvContent).text = message
        findViewById<Button>(R.id.btnConfirm).setOnClickListener { onConfirmClicked(it) }
        findViewById<ImageButton>(R.id.ibClose).setOnClickListener { onCloseClicked(it) }
    }

    private fun onConfirmClicked(v: View) {
        // Dismissing first means the callback runs with this dialog already closed.
        dismiss()
        onConfirm?.invoke()
    }

    private fun onCloseClicked(v: View) {
        dismiss()
    }

    /**
     * 设置确认按钮回调。
     * @param callback 点击确认后执行的逻辑
     */
    fun setOnConfirm(callback: (() -> Unit)?) {
        onConfirm = callback
    }

}
