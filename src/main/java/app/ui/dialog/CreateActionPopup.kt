/*
 * Shows a small popup sized to its content with two choices, original and reprint, and reports
 * which one was tapped through a callback the caller registers beforehand. The init block inflates
 * the layout, wires both containers to private click handlers and configures the window. Each
 * handler dismisses the popup first and then invokes its callback, so the callback runs after the
 * popup has closed.
 */
package app.ui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow

import com.fenlenex.hxxfapp.R

class CreateActionPopup(context: Context) : PopupWindow(context) {

    /**
     * Both callbacks start null and can be replaced or cleared at any time, even while the popup
     * is showing, because the click handlers read them at tap time; a null callback turns the tap
     * into a plain dismiss.
     */
    private var onOriginalSelected: (() -> Unit)? = null
    private var onReprintSelected: (() -> Unit)? = null

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.popup_select_article_create_action, null)
        val llRootContainer = contentView.findViewById<LinearLayout>(R.id.ll_container)
        val llOriContainer: LinearLayout = contentView.findViewById(R.id.ll_ori)  // 原创按钮容器
        val llReprintContainer: LinearLayout = contentView.findViewById(R.id.ll_reprint)  // 转载按钮容器

        // 绑定原创按钮点击事件，触发原创回调
        llOriContainer.setOnClickListener {
            onOriginalClicked(it)
        }

        // 绑定转载按钮点击事件，触发转载回调
        llReprintContainer.setOnClickListener { onReprintClicked(it) }

        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        setContentView(contentView)
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setOnOriginalSelected(callback: (() -> Unit)?) {
        onOriginalSelected = callback
    }

    fun setOnReprintSelected(callback: (() -> Unit)?) {
        onReprintSelected = callback
    }

    private fun onOriginalClicked(view: View) {
        dismiss()
        onOriginalSelected?.invoke()
    }

    private fun onReprintClicked(view: View) {
        dismiss()
        onReprintSelected?.invoke()
    }
}
