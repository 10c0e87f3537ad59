/*
 * Offers five card styles as views in one layout. Tapping one passes that style's key to the
 * listener and dismisses the dialog. Call setCurrentStyle before the dialog is first shown,
 * because the selected state is applied only in onCreate.
 */
package app.businesscard.nav

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.fenlenex.hxxfapp.R

/**
 * 名片样式选择: 商务、大气、黑金、简约、极简,选中后回调样式名并关闭
 */
class StyleSelectDialog(context: Context) : Dialog(context) {

    private var onStyleSelected: ((String) -> Unit)? = null
    private var currentStyle = ""

    private val styles = listOf(
        "business" to R.id.ivStyleBusiness,
        "majestic" to R.id.ivStyleMajestic,
        "blackgolden" to R.id.ivStyleBlackgolden,
        "simple" to R.id.ivStyleSimple,
        "minimalist" to R.id.ivStyleMinimalist
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_style_select)
        styles.forEach { (style, id) ->
            findViewById<View>(id).apply {
                // Only the view whose key equals currentStyle is marked selected; an empty or
                // unknown style leaves none selected.
                isSelected = style == currentStyle
                setOnClickListener {
                    onStyleSelected?.invoke(style)
                    dismiss()
                }
            }
        }
    }

    fun setOnStyleSelected(listener: (String) -> Unit) {
        onStyleSelected = listener
    }

    fun setCurrentStyle(style: String) {
        currentStyle = style
    }
}
