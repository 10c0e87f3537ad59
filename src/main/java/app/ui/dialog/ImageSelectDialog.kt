/*
 * Dialog for choosing an image source: album, camera, and an optional extra row controlled by
 * canView. onCreate inflates the layout and wires every tappable view. Every handler dismisses
 * first, and the album, camera and tvView handlers then invoke the matching registered callback.
 * Taps on the outside view and on the back text only dismiss. show() widens the window to full
 * size with a transparent, undimmed background, so the layout's own outside area receives the taps
 * that close it.
 */
package app.ui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.fenlenex.hxxfapp.R


class ImageSelectDialog(context: Context, private val canView: Boolean) : AppBarDialog(context) {

    private var onAlbumChosen: (() -> Unit)? = null
    private var onCameraChosen: (() -> Unit)? = null
    /**
     * Fired from the tvView row, not from the back or outside views, which close without any
     * callback.
     */
    private var onCancelChosen: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_img_select)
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
        // canView only decides visibility. The tvView listener below is attached either way, but a
        // GONE view receives no taps, so when canView is false the cancel callback cannot fire.
        if (canView) {
            findViewById<TextView>(R.id.tvView).visibility = View.VISIBLE
            findViewById<View>(R.id.lineView).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvView).visibility = View.GONE
            findViewById<View>(R.id.lineView).visibility = View.GONE
        }


        findViewById<TextView>(R.id.tvView).setOnClickListener {
            onCancelClicked(it)
        }

        findViewById<View>(R.id.viewOutside).setOnClickListener {
            onCloseClicked(it)
        }

        findViewById<TextView>(R.id.tvAlbum).setOnClickListener {
            onAlbumClicked(it)
        }

        findViewById<TextView>(R.id.tvCamera).setOnClickListener {
            onCameraClicked(it)
        }

        findViewById<TextView>(R.id.tvBack).setOnClickListener {
            onBackClicked(it)
        }
    }

    private fun onCancelClicked(v: View) {
        dismiss()
        onCancelChosen?.invoke()
    }

    private fun onCloseClicked(v: View) {
        dismiss()
    }

    private fun onAlbumClicked(v: View) {
        dismiss()
        onAlbumChosen?.invoke()
    }

    private fun onCameraClicked(v: View) {
        dismiss()
        onCameraChosen?.invoke()
    }

    private fun onBackClicked(v: View) {
        dismiss()
    }

    fun setOnCameraChosen(callback: (() -> Unit)?) {
        onCameraChosen = callback
    }

    fun setOnAlbumChosen(callback: (() -> Unit)?) {
        onAlbumChosen = callback
    }

    fun setOnCancelChosen(callback: (() -> Unit)?) {
        onCancelChosen = callback
    }

}
