/*
 * Popup sized to its content that offers three paragraph kinds, text, image and video, each
 * reported through its own optional callback. The init block inflates the layout, binds the three
 * containers to private handlers, sizes the window to its content and makes it outside-touchable;
 * isUp only swaps the root container's background. Every handler dismisses before invoking its
 * callback, so the callback runs after the popup has closed. A null callback leaves the tap as a
 * plain dismiss.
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

class ParagraphTypePopup(context: Context, isUp: Boolean) : PopupWindow(context) {

    private var onTextSelected: (() -> Unit)? = null
    private var onImageSelected: (() -> Unit)? = null
    private var onVideoSelected: (() -> Unit)? = null

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.popup_select_paragraph_type, null)
        // 根容器，向上弹出时更换背景
        val llRootContainer = contentView.findViewById<LinearLayout>(R.id.ll_container)
        val llTxtContainer: LinearLayout = contentView.findViewById(R.id.ll_txt)  // 文字按钮容器
        val llImgContainer: LinearLayout = contentView.findViewById(R.id.ll_img)  // 图片按钮容器
        val llVideoContainer: LinearLayout = contentView.findViewById(R.id.ll_video)  // 视频按钮容器

        // 绑定文字按钮点击事件，触发文字添加回调
        llTxtContainer.setOnClickListener {
            onTextClicked(it)
        }

        // 绑定图片按钮点击事件，触发图片选择回调
        llImgContainer.setOnClickListener { onImageClicked(it) }

        // 绑定视频按钮点击事件，触发视频选择回调
        llVideoContainer.setOnClickListener { onVideoClicked(it) }

        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        setContentView(contentView)
        // The background is set on the inflated root after setContentView. When isUp is false, the
        // root keeps whatever background the layout itself defines.
        if (isUp) {
            llRootContainer.setBackgroundResource(R.drawable.rotate_bg_select_paragraph_type)
        }
        // The transparent window background leaves the root container's drawable as the only
        // visible frame.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setOnTextSelected(callback: (() -> Unit)?) {
        onTextSelected = callback
    }

    fun setOnImageSelected(callback: (() -> Unit)?) {
        onImageSelected = callback
    }

    fun setOnVideoSelected(callback: (() -> Unit)?) {
        onVideoSelected = callback
    }

    private fun onTextClicked(view: View) {
        dismiss()
        onTextSelected?.invoke()
    }

    private fun onImageClicked(view: View) {
        dismiss()
        onImageSelected?.invoke()
    }

    private fun onVideoClicked(view: View) {
        dismiss()
        onVideoSelected?.invoke()
    }
}
