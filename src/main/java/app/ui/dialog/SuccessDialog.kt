/*
 * Result dialog showing a success or failure icon with a message.
 */
package app.ui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.fenlenex.hxxfapp.R

/**
 * 操作结果提示: 成功或失败的图标与文字
 */
class SuccessDialog(context: Context) : AppBarDialog(context) {

    /**
     * The defaults show success with an empty message when setState is never called.
     */
    private var success = true
    private var message = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_success)
        // The transparent window background leaves only the layout's own background visible around
        // the content.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        findViewById<ImageView>(R.id.iv_state).setImageResource(if (success) R.drawable.ic_state_success else R.drawable.ic_state_failure)
        findViewById<TextView>(R.id.tv_state_message).text = message
        notifyShown()
    }

    /**
     * onCreate reads these fields only once, on the first show; calling this after the dialog has
     * been created does not update it.
     */
    fun setState(success: Boolean, message: String) {
        this.success = success
        this.message = message
    }
}
