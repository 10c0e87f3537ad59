/*
 * Shows a selectable tag: a RelativeLayout that inflates view_tag_selected and puts tagText into
 * its text view. Styled attributes are read first, then the layout is inflated, because initView
 * uses the parsed text and selected state. Each selection change is mirrored onto the inner text
 * view and container, and the iv_selected image is shown only while selected.
 */
package com.fenlenex.hxxfapp.wedgit

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenlenex.hxxfapp.R

class TagSelectedView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {
    private var textColor: ColorStateList? = null
    private var textSize: Float = 0f
    private var paddingLeft: Float = 0f
    private var paddingTop: Float = 0f
    private var paddingRight: Float = 0f
    private var paddingBottom: Float = 0f
    private var selectedTextColor: ColorStateList? = null
    private var selected: Boolean = false
    /**
     * Assigning this directly leaves the displayed text unchanged; setText updates both the field
     * and the TextView.
     */
    var tagText: CharSequence = ""
    private var defaultPadding: Float = 0f
    private var defaultBackgroundColor: Int = Color.parseColor("#E6E6E6")
    private var selectedBackgroundColor = Color.parseColor("#2F82FA");

    /**
     * The order matters: attributes fill tagText and selected, which initView then applies to the
     * inflated views.
     */
    init {
        if (attrs != null) {
            parseAttributes(context, attrs)
        }
        initView(context)
    }

    private fun parseAttributes(context: Context, attrs: AttributeSet) {
        //parse styleable attributes
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.TagSelectedView)
        //padding
        defaultPadding = typeArray.getDimension(4, 0f)
        // Each padding side falls back to the shared default padding, which itself defaults to 0.
        paddingBottom = typeArray.getDimension(5, defaultPadding)
        paddingLeft = typeArray.getDimension(6, defaultPadding)
        paddingTop = typeArray.getDimension(7, defaultPadding)
        paddingRight = typeArray.getDimension(8, defaultPadding)
        // When the attribute is missing, the size comes from the sp_13 dimension resource.
        textSize = typeArray.getDimension(9, context.resources.getDimension(R.dimen.sp_13))

        textColor = typeArray.getColorStateList(3)
        // A missing string attribute becomes an empty tag rather than null.
        tagText = typeArray.getString(10) ?: ""
        // Defaults to the field's current value, false, when the attribute is absent.
        selected = typeArray.getBoolean(1, selected)

        defaultBackgroundColor = typeArray.getColor(2, defaultBackgroundColor)
        selectedBackgroundColor = typeArray.getColor(11, selectedBackgroundColor)

        selectedTextColor = typeArray.getColorStateList(0)

        // A TypedArray must be recycled after use and must not be read afterwards.
        typeArray.recycle()
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_tag_selected, this, true)
        findViewById<TextView>(R.id.tv_content).text = tagText
        // Goes through the overridden setSelected, so the children and image match the initial
        // state.
        isSelected = selected
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // The inner views get the same state, so state-based drawables or color lists on them can
        // switch.
        findViewById<TextView>(R.id.tv_content).isSelected = selected
        findViewById<RelativeLayout>(R.id.rl_container).isSelected = selected
        findViewById<ImageView>(R.id.iv_selected).visibility= if(selected) View.VISIBLE else View.GONE
    }
    fun setText(text:CharSequence){
        tagText = text
        // The safe call means nothing is displayed if tv_content is not found, though tagText is
        // still stored.
        findViewById<TextView>(R.id.tv_content)?.text = tagText

    }
}
