/*
 * Full-window action dialog whose content depends on isOwner. The owner sees the owner item and
 * the owner button, anyone else sees the viewer pair, and the other pair is hidden. Each item or
 * button dismisses and then fires one of two callbacks: both item containers fire onOwnerAction
 * and both buttons fire onViewerAction, so the callback alone does not tell which role's view was
 * tapped. The close button only dismisses. show() applies transparent, undimmed, full-size window
 * settings after the base show.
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
import android.widget.LinearLayout

import com.fenlenex.hxxfapp.R


/**
 * isOwner is fixed at construction and the dialog never re-checks it, so a changed role needs a
 * new instance.
 */
class StressResponseDialog(context: Context, private val isOwner: Boolean) : AppBarDialog(context) {

    // 点击操作项（LinearLayout）时的回调
    private var onOwnerAction: (() -> Unit)? = null

    // 点击操作按钮（Button）时的回调
    private var onViewerAction: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_stress_response)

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
        // 绑定关闭按钮，点击后直接关闭弹窗
        findViewById<ImageButton>(R.id.ibClose).setOnClickListener { onCloseClicked(it) }

        // 绑定触发 onOwnerAction 的操作项（作者、观众各一个）
        findViewById<LinearLayout>(R.id.llOwnerItem).setOnClickListener { onEditClicked(it) }
        findViewById<LinearLayout>(R.id.llViewerItem).setOnClickListener { onDeleteClicked(it) }

        // 绑定触发 onViewerAction 的按钮（作者、观众各一个）
        findViewById<Button>(R.id.btnOwner).setOnClickListener { onShareClicked(it) }
        findViewById<Button>(R.id.btnViewer).setOnClickListener { onReportClicked(it) }

        // 根据身份显示/隐藏对应区域
        if (isOwner) {
            findViewById<LinearLayout>(R.id.llViewerItem).visibility = View.GONE
            findViewById<Button>(R.id.btnViewer).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.llOwnerItem).visibility = View.GONE
            findViewById<Button>(R.id.btnOwner).visibility = View.GONE
        }
    }

    private fun onCloseClicked(v: View) {
        dismiss()
    }

    private fun onEditClicked(v: View) {
        dismiss()
        onOwnerAction?.invoke()
    }

    private fun onDeleteClicked(v: View) {
        dismiss()
        onOwnerAction?.invoke()
    }

    private fun onShareClicked(v: View) {
        dismiss()
        onViewerAction?.invoke()
    }

    private fun onReportClicked(v: View) {
        dismiss()
        onViewerAction?.invoke()
    }

    /**
     * 注册点击操作项时的回调。
     * @param callback 点击后执行的逻辑
     */
    fun setOnOwnerAction(callback: (() -> Unit)?) {
        onOwnerAction = callback
    }

    /**
     * 注册点击操作按钮时的回调。
     * @param callback 点击后执行的逻辑
     */
    fun setOnViewerAction(callback: (() -> Unit)?) {
        onViewerAction = callback
    }

}
