/*
 * Asks the user to switch to a named target before viewing information, and shows the target name
 * in the theme colour inside a bottom-anchored sheet. The message and button labels are built once
 * in bindViews during onCreate, so setTargetName only takes effect if it is called before the
 * first show. The confirm and cancel buttons dismiss first, which fires the base hide callback,
 * and then run their host actions. Tapping the outside area only dismisses.
 */
package app.ui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.fenlenex.hxxfapp.R

class CompanySwitchDialog(context: Context) : AppBarDialog(context) {

    /**
     * This default target name is used when setTargetName is not called before the dialog is first
     * created.
     */
    private var targetName = "个人版"
    private var switchText = "立即切换"
    private var cancelText = "取消"
    private var onSwitch: (() -> Unit)? = null
    private var onCancel: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_company_switch)
        bindViews()
        notifyShown()
    }

    fun onCloseClick(view: View) {
        dismiss()
    }

    fun onSwitchClick(view: View) {
        dismiss()
        onSwitch?.invoke()
    }

    fun onCancelClick(view: View) {
        dismiss()
        onCancel?.invoke()
    }

    /**
     * The prefix before the name is three characters long, so the space sits at index 3 and the
     * name runs from 4 to 4 plus its length. For a three-character name the span covers 3 to 7,
     * with the end exclusive.
     */
    fun buildMessage(): CharSequence {
        val text = "请切换 $targetName，再查看信息"
        val builder = SpannableStringBuilder(text)
        val color = ResourcesCompat.getColor(context.resources, R.color.colorMainTheme, context.theme)
        // Highlight the space before the target name and the name itself
        builder.setSpan(ForegroundColorSpan(color), 3, targetName.length + 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        return builder
    }

    fun bindViews() {
        findViewById<View>(R.id.outsideArea).setOnClickListener { onCloseClick(it) }
        findViewById<TextView>(R.id.messageText).text = buildMessage()
        findViewById<Button>(R.id.cancelButton).text = cancelText
        findViewById<Button>(R.id.confirmButton).text = switchText
        findViewById<Button>(R.id.confirmButton).setOnClickListener { onSwitchClick(it) }
        findViewById<Button>(R.id.cancelButton).setOnClickListener { onCancelClick(it) }
    }

    fun setTargetName(value: String) {
        targetName = value
    }

    fun setOnCancel(action: (() -> Unit)?) {
        onCancel = action
    }

    fun setOnSwitch(action: (() -> Unit)?) {
        onSwitch = action
    }

    /**
     * Same window setup as the sibling sheets: transparent, undimmed, full-size and
     * bottom-gravity, applied after super.show.
     */
    override fun show() {
        super.show()
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setDimAmount(0f)
        val layoutParams: WindowManager.LayoutParams = window.attributes
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.decorView.setPadding(0, 0, 0, 0)
        window.attributes = layoutParams
    }
}
