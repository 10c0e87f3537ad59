/*
 * Shows the guide overlay for sharing the business card and is built the same way as the edit-card
 * guide. onCreate inflates dialog_guide_share_bc and binds the close Button to dismiss. show()
 * turns the window into a transparent, undimmed, match-parent dialog anchored to the bottom.
 */
package app.guide.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import app.ui.dialog.AppBarDialog
import com.fenlenex.hxxfapp.R

/**
 * 分享名片指南弹层
 */
class ShareCardGuideDialog(context: Context): AppBarDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_guide_share_bc)
        bindClickListeners()
        notifyShown()
    }

    override fun show() {
        super.show()
        window!!.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0f)
            val params = attributes
            params.gravity = Gravity.BOTTOM
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            // Clears the decor view padding so the layout reaches the window edges. The params are
            // then written back so the changes take effect.
            decorView.setPadding(0, 0, 0, 0)
            attributes = params
        }
    }

    /**
     * 绑定点击事件
     */
    private fun bindClickListeners() {
        // 关闭
        findViewById<Button>(R.id.closeButton).setOnClickListener { onCloseClicked(it) }
    }

    /**
     * 关闭按钮
     */
    private fun onCloseClicked(v: View) {
        dismiss()
    }
}
