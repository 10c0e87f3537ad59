/*
 * Offers two draft-box choices in a bottom-anchored sheet and forwards them to actions from the
 * host. onCreate inflates the layout, binds the option views and fires the inherited show
 * callback. The primary and secondary handlers dismiss before invoking their action, so the base
 * hide callback fires first. The cancel option and the outside area only dismiss.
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

class DraftBoxDialog(context: Context) : AppBarDialog(context) {

    /**
     * A null value means the matching option just closes the sheet; the values are read when the
     * option is tapped.
     */
    private var onPrimary: (() -> Unit)? = null
    private var onSecondary: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_draft_box)
        bindViews()
        notifyShown()
    }

    fun onCloseClick(view: View) {
        dismiss()
    }

    fun onPrimaryClick(view: View) {
        dismiss()
        onPrimary?.invoke()
    }

    fun onSecondaryClick(view: View) {
        dismiss()
        onSecondary?.invoke()
    }

    fun onCancelClick(view: View) {
        dismiss()
    }

    fun bindViews() {
        findViewById<View>(R.id.outsideArea).setOnClickListener { onCloseClick(it) }
        findViewById<TextView>(R.id.draftPrimaryOption).setOnClickListener { onPrimaryClick(it) }
        findViewById<TextView>(R.id.draftSecondaryOption).setOnClickListener { onSecondaryClick(it) }
        findViewById<TextView>(R.id.cancelOption).setOnClickListener { onCancelClick(it) }
    }

    fun setSecondaryAction(action: (() -> Unit)?) {
        onSecondary = action
    }

    fun setPrimaryAction(action: (() -> Unit)?) {
        onPrimary = action
    }

    override fun show() {
        super.show()
        // Unlike the sibling sheets, the window is taken with a non-null assertion, so show throws
        // if the dialog has no window; the settings that follow match theirs.
        val window = this.window!!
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
