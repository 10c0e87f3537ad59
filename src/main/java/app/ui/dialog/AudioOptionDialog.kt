/*
 * Presents a bottom-anchored audio option sheet with primary and secondary choices wired to
 * actions from the host. onCreate inflates the layout, binds the listeners and fires the inherited
 * show callback. Unlike the sibling sheets, each choice runs its action before dismissing, so the
 * action runs before the base hide callback fires.
 */
package app.ui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.fenlenex.hxxfapp.R

class AudioOptionDialog(context: Context) : AppBarDialog(context) {

    private var onPrimary: (() -> Unit)? = null
    private var onSecondary: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_audio_option)
        bindViews()
        notifyShown()
    }

    fun onCloseClick(view: View) {
        dismiss()
    }

    fun onSecondaryClick(view: View) {
        onSecondary?.invoke()
        dismiss()
    }

    /**
     * An action that throws leaves the dialog open, since dismiss is reached only after invoke
     * returns.
     */
    fun onPrimaryClick(view: View) {
        onPrimary?.invoke()
        dismiss()
    }

    fun onCancelClick(view: View) {
        dismiss()
    }

    fun bindViews() {
        // The cancel option and the outside area both only dismiss, through handlers with
        // different names but the same effect.
        findViewById<TextView>(R.id.cancelOption).setOnClickListener { onCloseClick(it) }
        findViewById<TextView>(R.id.secondaryOption).setOnClickListener { onSecondaryClick(it) }
        findViewById<TextView>(R.id.primaryOption).setOnClickListener { onPrimaryClick(it) }
        findViewById<View>(R.id.outsideArea).setOnClickListener { onCancelClick(it) }
    }

    fun setSecondaryAction(action: (() -> Unit)?) {
        onSecondary = action
    }

    fun setPrimaryAction(action: (() -> Unit)?) {
        onPrimary = action
    }

    /**
     * Reapplied after every super.show so the window fills the screen, sits at the bottom, and has
     * no background or dim.
     */
    override fun show() {
        super.show()
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setDimAmount(0f)
        var layoutParams: WindowManager.LayoutParams = window.attributes
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.decorView.setPadding(0, 0, 0, 0)
        window.attributes = layoutParams
    }
}
