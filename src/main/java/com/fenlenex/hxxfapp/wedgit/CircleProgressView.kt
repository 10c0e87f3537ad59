/*
 * Draws a circular progress ring with a centered percentage label. Ring color, stroke width, text
 * color and text size come from styled attributes read once at construction, which then builds
 * both paints. Setting progress stores the value, marks the view ready and invalidates; onDraw
 * draws nothing until that first set, then draws the arc and, below 100, the text.
 */
package com.fenlenex.hxxfapp.wedgit

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.fenlenex.hxxfapp.R
import kotlin.math.abs
import kotlin.math.min

class CircleProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defAttrStyle: Int = 0,
    defAttrRes: Int = 0
) :
    View(context, attrs, defAttrStyle, defAttrRes) {
    lateinit var circlePaint: Paint
    lateinit var textPaint: Paint
    private var textSize: Float = 0.0f
    private var textColor: Int = 0
    private var strokeWidth: Float = 0.0f
    private var circleColor: Int = 0
    private var radius: Float = 0.0f

    var progress: Int = 0
        set(value) {
            // Only values above 100 are clamped; a negative value is stored, and both draw steps
            // then return without drawing.
            field = if (value > 100) {
                100
            } else value
            drawReady = true
            invalidate()
        }
    /**
     * Stays false until progress is first assigned, so a new view draws no ring at 0.
     */
    private var drawReady = false


    init {
        readAttributes(context, attrs, defAttrStyle, defAttrRes)
    }

    private fun drawProgressArc(canvas: Canvas) {
        if (progress !in 0..100) return
        // Insetting by half the stroke width keeps the whole stroke inside the view bounds.
        val rectF = RectF(
            strokeWidth / 2.0f,
            strokeWidth / 2.0f,
            width - strokeWidth / 2.0f,
            height - strokeWidth / 2.0f
        )
        // Example: progress 25 gives a 90 degree sweep, and the -90 start angle begins at the top
        // and runs clockwise.
        val sweepAngle: Float = (progress * 360.0f) / 100
        canvas.drawArc(rectF, -90.0f, sweepAngle, false, circlePaint)
    }

    private fun drawProgressText(canvas: Canvas) {
        // At 100 the label is skipped and only the full ring shows.
        if (progress !in 0..99) return
        val bounds = Rect()
        val text = "$progress%"
        textPaint.getTextBounds(text, 0, text.length, bounds)
        val fontMetrics = textPaint.fontMetrics
        val textX: Float = (width - bounds.width()) / 2.0f
        // Puts the baseline half the ascent-minus-descent height below the center so the glyphs
        // sit vertically centered.
        val textY = height / 2 + (abs(fontMetrics.ascent) - fontMetrics.descent) / 2
        canvas.drawText(text, textX, textY, textPaint)
    }

    private fun initPaints() {
        circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        circlePaint.style = Paint.Style.STROKE
        circlePaint.color = circleColor
        circlePaint.strokeWidth = strokeWidth
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.textSize = textSize
        textPaint.color = textColor
    }

    private fun readAttributes(context: Context, attrs: AttributeSet, defAttrStyle: Int, defAttrRes: Int) {
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.CircleProgressView, defAttrStyle, defAttrRes)
        // Read here as index 3 text size, 2 text color, 1 stroke width and 0 ring color; the
        // colors fall back to 0 when unset.
        textSize = typedArray.getDimension(3, 0.0F)
        textColor = typedArray.getColorStateList(2)?.defaultColor?:0
        strokeWidth = typedArray.getDimension(1, 0.0F)
        circleColor = typedArray.getColorStateList(0)?.defaultColor?:0
        typedArray.recycle()
        initPaints()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (!drawReady) return
        drawProgressArc(canvas)
        drawProgressText(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        radius = min(width, height) / 2.0f
    }

}
