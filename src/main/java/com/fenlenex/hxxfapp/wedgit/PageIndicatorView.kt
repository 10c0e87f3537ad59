/*
 * Draws a centered row of faint dots with a brighter, round-capped line over the current page that
 * stretches as a pager scrolls. A pager listener passes the page index and fractional offset to
 * setScrollPosition, which stores them and redraws. onDraw lays the dots out and uses a sine of
 * the offset to lengthen the line toward the next dot, then pull its start along. init reads
 * attributes and then builds the paint that every draw step shares.
 */
package com.fenlenex.hxxfapp.wedgit

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.fenlenex.hxxfapp.R
import kotlin.math.ceil
import kotlin.math.sin

@Suppress("MemberVisibilityCanBePrivate")
class PageIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet, defAttrRes: Int = 0) :
    View(context, attrs, defAttrRes) {

    companion object

    var minAlpha: Float = 0.08f//未选中的透明度
    var dotRadius: Float = 0f//圆点的半径
    var indicatorWidth: Float = 0f//两个点之间的距离
    var stretchLength: Float = 0f//两个点之间线的长度
    var selectedColor: Int = Color.WHITE
    var indicatorCount: Int = 3
    var selectedIndex: Int = 0
        set(value) {//初始化几个点 或者选中哪个点
            field = value
        }
    private var position: Int = 0//当前滚动的下标
    private var ceilPosition: Int = -1 //当前滚动的下齐天下标+1
    private var positionOffset: Float = 0.00f //当前滚动的下标偏移量
    private var lastSettled: Int = 0 //上次滚动结束

    private fun getMaxStretchWidth() = 2 * dotRadius + indicatorWidth

    private inline fun selectedLineWidth() = indicatorWidth + 2 * dotRadius

    //设置当前滚动的下标 当前滚动的下标偏移量
    fun setScrollPosition(position: Int, positionOffset: Float) {
        this.positionOffset = positionOffset
        this.position = position
        // An offset of exactly zero means the pager has settled on this page, so it is remembered.
        if (positionOffset == 0.00f) lastSettled = position
        ceilPosition = ceil(position + positionOffset).toInt()
        invalidate()
    }

    /**
     * 粗暴实现：透明度渐变
     */
    private fun applyDotAlpha(baseIndex: Float) {
        // Maps 0 to minAlpha and 1 to full opacity, scaled by the view's own alpha; with minAlpha
        // 0.08 and view alpha 1 an unselected dot gets 20.
        selectedPaint.alpha = ((baseIndex * (1 - minAlpha) + minAlpha) * (255 * this.alpha)).toInt()
            .coerceAtMost((255 * this.alpha).toInt())
    }

    /**
     * 粗暴实现：选中点拉长
     */
    private fun stretchOffset(ratio: Float) = (sin(ratio * Math.PI) * getMaxStretchWidth()).toFloat()

    private lateinit var selectedPaint: Paint
    private fun readAttributes(context: Context, attributeSet: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.PageIndicatorView)
        minAlpha = typedArray.getFloat(6, 0.08f)
        // A value outside 0 to 1 falls back to the 0.08 default.
        if (minAlpha !in 0.0f..1.0f) minAlpha = 0.08f
        dotRadius = typedArray.getDimension(
            3,
            context.resources.getDimension(R.dimen.dp_10)
        ).toFloat()
        indicatorWidth = typedArray.getDimension(
            2,
            context.resources.getDimension(R.dimen.dp_20)
        ).toFloat()
        stretchLength = typedArray.getDimension(
            4,
            context.resources.getDimension(R.dimen.dp_60)
        ).toFloat()
        selectedColor = typedArray.getColor(
            5,
            ResourcesCompat.getColor(context.resources, R.color.colorMainTheme, null)
        )
        indicatorCount = typedArray.getInt(0, 3).toInt()
        selectedIndex = typedArray.getInt(1, 0).toInt()
        typedArray.recycle()
    }

    private fun initPaint() {
        selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        selectedPaint.color = selectedColor
        // With a round cap a point is drawn as a disc whose diameter is the stroke width, so each
        // dot is dotRadius across.
        selectedPaint.strokeWidth = dotRadius
        selectedPaint.alpha = 255
        selectedPaint.strokeCap = Paint.Cap.ROUND
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //当前滚动到那个点
        val currentPos = ceil(position + positionOffset).toInt()
        val top = height / 2f
        // Counts indicatorCount gaps of one dot diameter plus spacing, plus one more diameter for
        // the end dots.
        val totalWidth = indicatorCount * (dotRadius * 2 + indicatorWidth) + dotRadius * 2
        var start = width / 2f - totalWidth / 2f + dotRadius
        // The inclusive range draws indicatorCount + 1 dots, because the selected line spans from
        // its page's dot to the next dot.
        for (index in 0..indicatorCount) {
            applyDotAlpha(0f)
            canvas.drawPoint(start, top, selectedPaint)
            if (index == position) {
                val large = stretchOffset(positionOffset)
                applyDotAlpha(1f)
                // Up to halfway the end moves past the next dot; after that the start slides
                // toward the next dot, so at offset 1 the line runs from the next dot to the one
                // after it.
                val (s, e) = if (positionOffset > 0.5f) {
                    Pair(start + selectedLineWidth() - large, start + selectedLineWidth() + getMaxStretchWidth())
                } else {
                    Pair(start, start + selectedLineWidth() + large)
                }
                canvas.drawLine(s, top, e, top, selectedPaint)
            }
            // Steps one dot diameter plus the spacing, matching the width used to center the row.
            start += indicatorWidth + dotRadius * 2
        }
    }

    /**
     * Resets the selection to the first dot and redraws with the new count.
     */
    fun setIndicatorSize(size: Int) {
        indicatorCount = size
        selectedIndex = 0
        invalidate()
    }

    init {
        lastSettled = selectedIndex
        ceilPosition = -1
        position = selectedIndex
        readAttributes(context, attrs)
        initPaint()
    }

}
