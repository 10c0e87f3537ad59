/*
 * Dialog that lets the user pick one reason from a string array. Set the title, reasons,
 * preselected index and callbacks before the first show, because onCreate reads them only once to
 * fill the title and build the adapter. A pick passes the text to the select callback and closes
 * the dialog 200 ms later through DismissRunnable. The background, the back button and the cancel
 * text close it at once and then run the dismiss callback.
 */
package f.k.a.p.reason

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.AppBarDialog
import com.fenlenex.hxxfapp.R

class SingleReasonDialog(context: Context) : AppBarDialog(context) {

    private lateinit var adapter: ReasonAdapter
    /**
     * With -1 no row starts selected, since no array index can match it.
     */
    private var selectedIndex = -1
    private var reasons = arrayOf<String>()
    private var title = ""
    private var dismissCallback: (() -> Unit)? = null
    private var selectCallback: ((String) -> Unit)? = null

    fun setDismissCallback(callback: (() -> Unit)?) {
        this.dismissCallback = callback
    }

    fun setSelectCallback(callback: ((String) -> Unit)?) {
        this.selectCallback = callback
    }

    fun setTitle(title: String) {
        this.title = title
    }

    fun setReasons(reasons: Array<String>) {
        this.reasons = reasons
    }

    fun getSelectCallback() = this.selectCallback

    fun getSelectedIndex() = selectedIndex

    fun setSelectedIndex(index: Int) {
        this.selectedIndex = index
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_single_reason_select)
        setupViews()
        notifyShown()
    }

    private fun setupViews() {
        findViewById<TextView>(R.id.D_TITLE).text = title
        findViewById<View>(R.id.DRS_BACKGROUND).setOnClickListener(::onCloseClick)
        findViewById<ImageButton>(R.id.D_BACK).setOnClickListener(::onBackClick)
        findViewById<TextView>(R.id.DRS_TV_CANCEL).setOnClickListener(::onCancelClick)
        setupAdapter()
    }

    override fun show() {
        super.show()
        // Runs after super.show() so the window exists. It makes the window transparent, undimmed,
        // full-size and bottom-aligned, with no decor padding.
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0f)
            val layoutParams = attributes.also {
                it.gravity = Gravity.BOTTOM
            }.apply {
                width = MATCH_PARENT
                height = MATCH_PARENT
            }
            decorView.setPadding(
                0,
                0,
                0,
                0
            )
            attributes = layoutParams
        }
    }

    private fun setupAdapter() {
        val adapterSrc = mutableListOf<ReasonAdapter.SelectableReason>()
        reasons.forEachIndexed { index, reason ->
            adapterSrc.add(
                ReasonAdapter.SelectableReason(reason, index == getSelectedIndex())
            )
        }
        adapter = ReasonAdapter(adapterSrc)
        adapter.setOnReasonSelected {
            this.getSelectCallback()?.invoke(it)
            // Closing is posted 200 ms later on the list view, after the select callback has run;
            // the dismiss callback does not run on this path.
            findViewById<RecyclerView>(R.id.DRS_RV_REASONS)
                .postDelayed(DismissRunnable(this), 200)
        }
        findViewById<RecyclerView>(R.id.DRS_RV_REASONS).adapter = adapter
    }

    /**
     * Dismisses first, then notifies; the background and back handlers below do the same.
     */
    private fun onCancelClick(view: View?) {
        dismiss()
        this.dismissCallback?.invoke()
    }

    private fun onBackClick(view: View?) {
        dismiss()
        this.dismissCallback?.invoke()
    }

    private fun onCloseClick(view: View?) {
        dismiss()
        this.dismissCallback?.invoke()
    }
}
