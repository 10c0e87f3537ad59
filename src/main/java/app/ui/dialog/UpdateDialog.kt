/*
 * Shows an update prompt that embeds a version string in a resource text. setVersion and
 * setOnUpdate return the dialog, so calls can be chained. The update button runs its callback and
 * then dismisses.
 */
package app.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.fenlenex.hxxfapp.R

class UpdateDialog(context: Context) : AppBarDialog(context) {
    private var onUpdate: (() -> Unit)? = null
    private var version = "1.8.5"

    private fun onUpdateClicked(view: View){
        onUpdate?.invoke()
        dismiss()
    }

    private fun setupViews() {
        findViewById<TextView>(R.id.tv_dialog_update_version).text =
            String.format(context.resources.getString(R.string.tips_update_available, version))
        findViewById<Button>(R.id.btn_dialog_update_update).setOnClickListener(::onUpdateClicked)
    }

    fun setOnUpdate(onUpdate: (() -> Unit)?) = apply {
        this.onUpdate = onUpdate
    }

    fun setVersion(version: String) = apply {
        this.version = version
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_update)
        setupViews()
        notifyShown()
    }

    /**
     * The views are refilled on every show, so a version set after the first show still appears.
     * onCreate fills them the first time, inside super.show().
     */
    override fun show() {
        super.show()
        setupViews()
    }

}
