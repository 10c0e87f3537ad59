/*
 * Bottom-anchored, full-window error dialog that shows a title and a message and passes confirm
 * taps to a callback supplied by the caller. The text is copied into the views once, in onCreate,
 * which the platform runs on the first show(). show() then makes the window transparent, undimmed
 * and full size.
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
import android.widget.TextView

import com.fenlenex.hxxfapp.R


class ErrorDialog(context: Context) : AppBarDialog(context) {

    // 弹窗显示的标题和消息，带默认值
    var title: String = "标题"

    /**
     * Read only in initViews, so assign title and message before the first show(); later changes
     * do not reach the views.
     */
    var message: String = "消息"

    // 确认按钮点击回调，由调用方注册后使用
    private var confirmCallback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_error)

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
        // The attributes object is edited in place, and writing it back here is what applies the
        // new gravity and size to the window.
        window?.attributes = layoutParams
    }

    private fun initViews() {
        // 创建时设置标题与消息文本
        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<TextView>(R.id.tvMessage).text = message

        // 绑定确认按钮点击并在回调中执行可选逻辑
        findViewById<Button>(R.id.btnConfirm).setOnClickListener { onConfirmClicked(it) }
    }

    private fun onConfirmClicked(v: View) {
        // 点击时只回调结果，不关闭弹窗
        confirmCallback?.invoke()
    }

    /**
     * 设置确认按钮回调。
     * @param callback 按钮点击后的逻辑
     */
    fun setConfirmCallback(callback: (() -> Unit)?) {
        confirmCallback = callback
    }

}
