/*
 * Shows a loading dialog whose window is transparent, undimmed and stretched to match the parent,
 * with either a cover layout or a normal layout chosen by the constructor flag. The title is kept
 * in a field and copied into the text view, so it can be set before or after onCreate. Dismissing
 * cancels and clears any animator in the field before the dialog closes.
 */
package app.ui.dialog

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.fenlenex.hxxfapp.R


class LoadingDialog(context: Context, private val coverStyle: Boolean = false) : AppBarDialog(context) {

    // 加载文字，默认空字符串
    private var loadingTitle: String = ""

    // 加载文字控件，onCreate 后可用
    private var titleView: TextView? = null

    // 动画控制器，关闭弹窗时取消
    internal var animator: ObjectAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        // Applying the stored title here makes a title set before the view existed appear once the
        // layout is inflated.
        titleView = findViewById<TextView>(R.id.tvLoading).apply { text = loadingTitle }
        // 依据样式切换两种布局的可见性
        toggleLayout()
        notifyShown()
    }

    override fun show() {
        super.show()

        // 设置窗口样式为透明背景且无暗化
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setDimAmount(0f)
        window?.decorView?.setPadding(0, 0, 0, 0)  // 清除窗口装饰的内边距，确保全屏显示


        // 窗口底部对齐并铺满
        val layoutParams = window?.attributes
        layoutParams?.gravity = Gravity.BOTTOM
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = layoutParams


    }

    /**
     * 设置加载提示文字。
     * @param title 加载文字
     */
    fun updateLoadingTitle(title: String) {
        loadingTitle = title
        // Before onCreate titleView is null, so only the field changes and onCreate shows it
        // later.
        titleView?.text = title
    }

    private fun toggleLayout() {
        // Exactly one of the two containers is left visible; the other is GONE.
        if (coverStyle) {
            findViewById<ConstraintLayout>(R.id.clCover).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.clNormal).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.clCover).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.clNormal).visibility = View.VISIBLE
        }
    }

    /**
     * 设置加载提示文字。
     * @param title 加载文字
     */
    fun setLoadingTitleText(title: String) {
        loadingTitle = title
        titleView?.text = title
    }

    override fun dismiss() {
        // 关闭弹窗前停止可能存在的动画
        animator?.cancel()
        // Clearing the field means a repeated dismiss does not cancel the same animator again.
        animator = null
        super.dismiss()
    }



}
