/*
 * Bottom-anchored, full-window dialog that asks the user to confirm or cancel a share choice and
 * reports the answer as a Boolean. initViews wires four views. Confirm and cancel report true or
 * false and then dismiss, while the outside view and the back text dismiss without reporting
 * anything. Only two of the four close paths invoke onResult.
 */
package app.ui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import com.fenlenex.hxxfapp.R


class ShareTypeDialog(context: Context) : AppBarDialog(context) {

    // 用户点击确认/取消后的回调，true 表示确认，false 表示取消
    private var onResult: ((Boolean) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_share_type)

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
        window?.decorView?.setPadding(0, 0, 0, 0)  // 清除窗口装饰的内边距，确保全屏显示
        window?.attributes = layoutParams
    }

    private fun initViews() {
        // 绑定关闭区域，点击后直接关闭弹窗
        findViewById<View>(R.id.viewOutside).setOnClickListener { onCloseClicked(it) }
        // 绑定确认按钮
        findViewById<LinearLayout>(R.id.llConfirm).setOnClickListener { onConfirmClicked(it) }
        // 绑定取消按钮
        findViewById<LinearLayout>(R.id.llCancel).setOnClickListener { onCancelClicked(it) }
        // 绑定返回按钮
        findViewById<TextView>(R.id.tvBack).setOnClickListener { onBackClicked(it) }
    }

    private fun onCloseClicked(v: View) {
        dismiss()
    }

    private fun onConfirmClicked(v: View) {
        // Here the callback runs before dismiss(), so it executes while the dialog is still
        // showing.
        onResult?.invoke(true)
        dismiss()
    }

    private fun onCancelClicked(v: View) {
        onResult?.invoke(false)
        dismiss()
    }

    private fun onBackClicked(v: View) {
        // Like onCloseClicked, this closes the dialog without calling onResult.
        dismiss()
    }

    /**
     * 注册结果回调。
     * @param callback true 表示确认，false 表示取消
     */
    fun setOnResult(callback: ((Boolean) -> Unit)?) {
        onResult = callback
    }

}
