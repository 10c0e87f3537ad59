/*
 * A radio button that a second click unchecks.
 */
package com.fenlenex.hxxfapp.wedgit

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton

/**
 * 可再次点击取消选中的单选按钮
 */
class DeselectableRadioButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.radioButtonStyle
) : AppCompatRadioButton(context, attrs, defStyleAttr) {

    /**
     * RadioButton's own toggle only ever checks an unchecked button; flipping the state here lets
     * a click on a checked one clear it.
     */
    override fun toggle() {
        isChecked = !isChecked
    }
}
