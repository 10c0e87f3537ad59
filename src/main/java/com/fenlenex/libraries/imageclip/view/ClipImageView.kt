/*
 * Shows a bitmap under a centred crop window of fixed width/height ratio, lets the user pan with
 * one finger and pinch-zoom with two, and cuts out the part under the window. All placement lives
 * in imageMatrix, which maps bitmap pixels to view coordinates: fitToWindow rebuilds it from
 * rotationDegrees and clipRect, and gestures then post translations and scales onto it.
 * layoutClipWindow needs a measured view, so init posts its work and onSizeChanged runs it again.
 * clip draws through the same matrix onto a canvas scaled and shifted so the window fills the
 * output bitmap.
 */
package com.fenlenex.libraries.imageclip.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import com.fenlenex.libraries.imageclip.utils.ImageUtils

/**
 * 图片裁剪视图:按给定宽高比显示裁剪框,双指缩放、单指拖动图片,[clip] 取出框内图像
 */
class ClipImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var bitmap: Bitmap? = null
    private var clipWindowRatio = 1f // 裁剪框宽/高
    private var rotationDegrees = 0 // 已旋转角度(90 的倍数)
    private val imageMatrix = Matrix()
    private val clipRect = RectF()
    /**
     * Also the base of the zoom cap: pinching stops at minScale * MAX_SCALE, eight times the
     * fitting scale.
     */
    private var minScale = 1f // 图片刚好铺满裁剪框时的缩放
    private var onScaleToLarge: (() -> Unit)? = null
    private var scaleWarned = false // 每次手势只提示一次

    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val maskPaint = Paint().apply { color = 0x99000000.toInt() }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private val maskPath = Path()

    private var lastX = 0f
    private var lastY = 0f
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        // Caps the factor so the total scale lands exactly on the limit: at scale 4 with minScale
        // 1 and a gesture factor of 3, the factor becomes 8 / 4 = 2. Shrinking is not limited
        // here; canClip reports when the image no longer covers the window.
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            var factor = detector.scaleFactor
            val scale = currentScale()
            if (scale * factor > minScale * MAX_SCALE) {
                factor = minScale * MAX_SCALE / scale
                if (!scaleWarned) onScaleToLarge?.invoke()
                scaleWarned = true
            }
            // Scaling about the gesture focus keeps the point between the fingers fixed on screen.
            imageMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
            invalidate()
            return true
        }
    })

    /** 从 Uri 解码图片并以 [ratio] 的裁剪框显示;可在后台线程调用 */
    fun initWithUri(context: Context, uri: Uri, ratio: Float) {
        // The decode caps the long side at MAX_BITMAP_SIZE; a Uri that cannot be decoded throws
        // rather than leaving the view empty.
        val decoded = ImageUtils.decodeBitmap(context, uri, MAX_BITMAP_SIZE)
            ?: throw IllegalArgumentException("cannot decode $uri")
        initWithBitmap(context, decoded, ratio)
    }

    /** 以 [ratio] 的裁剪框显示图片;可在后台线程调用 */
    fun initWithBitmap(@Suppress("UNUSED_PARAMETER") context: Context, bitmap: Bitmap, ratio: Float) {
        // All state changes run inside post on the UI thread, which is what lets callers be on a
        // background thread.
        post {
            this.bitmap = bitmap
            // A ratio of zero or below falls back to a square window.
            clipWindowRatio = if (ratio > 0) ratio else 1f
            rotationDegrees = 0
            // Returns early while the view has no size; onSizeChanged then lays out the window and
            // fits the image.
            layoutClipWindow()
            invalidate()
        }
    }

    /** 图片放大超过上限时的提示 */
    fun setScaleToLarge(listener: () -> Unit) {
        onScaleToLarge = listener
    }

    /** 顺时针旋转 90 度,并重新铺满裁剪框 */
    fun rotate() {
        // Rotation wraps from 270 back to 0, and fitToWindow drops any pan or zoom made before.
        if (bitmap == null) return
        rotationDegrees = (rotationDegrees + 90) % 360
        fitToWindow()
        invalidate()
    }

    /** 裁剪框内全部被图片覆盖时才可裁剪 */
    fun canClip(): Boolean {
        // Maps the bitmap rectangle through the matrix and checks that it covers clipRect on all
        // four sides, with 1px of slack for float rounding; at multiples of 90 degrees the mapped
        // box is exact.
        val bmp = bitmap ?: return false
        if (clipRect.isEmpty) return false
        val bounds = RectF(0f, 0f, bmp.width.toFloat(), bmp.height.toFloat())
        imageMatrix.mapRect(bounds)
        val tolerance = 1f
        return bounds.left <= clipRect.left + tolerance && bounds.top <= clipRect.top + tolerance &&
                bounds.right >= clipRect.right - tolerance && bounds.bottom >= clipRect.bottom - tolerance
    }

    fun getClippedImage(): Bitmap? = clip()

    /** 按原图分辨率取出裁剪框内的图像 */
    fun clip(): Bitmap? {
        // Output width is the window width divided by the current scale, i.e. the source pixels
        // under the window: a 900px window at scale 0.5 gives 1800, capped at 2048, and the height
        // follows from the ratio. The canvas is then scaled by 1800 / 900 = 2 and shifted by the
        // window's top-left, so the window's content fills the output.
        val bmp = bitmap ?: return null
        if (clipRect.isEmpty) return null
        val scale = currentScale()
        var outWidth = clipRect.width() / scale
        if (outWidth > MAX_BITMAP_SIZE) outWidth = MAX_BITMAP_SIZE.toFloat()
        val outHeight = outWidth / clipWindowRatio
        // A window spanning less than one source pixel yields null.
        if (outWidth < 1 || outHeight < 1) return null
        val out = Bitmap.createBitmap(outWidth.toInt(), outHeight.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        val toOut = outWidth / clipRect.width()
        canvas.scale(toOut, toOut)
        canvas.translate(-clipRect.left, -clipRect.top)
        canvas.drawBitmap(bmp, imageMatrix, bitmapPaint)
        return out
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        layoutClipWindow()
    }

    /**
     * Every event reaches the scale detector first; returning true for all of them keeps the rest
     * of the gesture coming to this view.
     */
    @Suppress("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Without a bitmap the touch is not consumed.
        if (bitmap == null) return false
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A new gesture re-arms the one-time zoom warning.
                scaleWarned = false
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_POINTER_DOWN -> {
                // 手指数变化时重置拖动起点,避免跳动
                lastX = event.getX(0)
                lastY = event.getY(0)
            }
            MotionEvent.ACTION_MOVE -> {
                // Pans only with one finger and no pinch in progress, so the last finger of a
                // pinch does not drag the image.
                if (event.pointerCount == 1 && !scaleDetector.isInProgress) {
                    imageMatrix.postTranslate(event.x - lastX, event.y - lastY)
                    invalidate()
                }
                // The last position is updated even when not panning, so the next pan step starts
                // from where the finger is now.
                lastX = event.getX(0)
                lastY = event.getY(0)
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bmp = bitmap ?: return
        canvas.drawBitmap(bmp, imageMatrix, bitmapPaint)
        // 裁剪框外半透明遮罩与白色边框
        maskPath.reset()
        // EVEN_ODD turns the overlap of the two rectangles into a hole, so the mask darkens only
        // outside the window.
        maskPath.fillType = Path.FillType.EVEN_ODD
        maskPath.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        maskPath.addRect(clipRect, Path.Direction.CW)
        canvas.drawPath(maskPath, maskPaint)
        canvas.drawRect(clipRect, borderPaint)
    }

    /**
     * The window takes 90% of the view width at the given ratio, shrunk to 90% of the height when
     * that is too tall: in a 1000x1000 view with ratio 0.5, width 900 gives height 1800, so the
     * height becomes 900 and the width 450.
     */
    private fun layoutClipWindow() {
        if (width == 0 || height == 0) return
        var windowWidth = width * WINDOW_FRACTION
        var windowHeight = windowWidth / clipWindowRatio
        if (windowHeight > height * WINDOW_FRACTION) {
            windowHeight = height * WINDOW_FRACTION
            windowWidth = windowHeight * clipWindowRatio
        }
        val left = (width - windowWidth) / 2
        val top = (height - windowHeight) / 2
        clipRect.set(left, top, left + windowWidth, top + windowHeight)
        // Any size change refits the image, dropping pan and zoom.
        fitToWindow()
    }

    /** 图片(含旋转)居中并刚好铺满裁剪框 */
    private fun fitToWindow() {
        // Width and height swap at 90 or 270 degrees. minScale takes the larger fit ratio so the
        // image covers the window and overflows on one axis: 2000x1000 in a 900x900 window gives
        // max(0.45, 0.9) = 0.9.
        val bmp = bitmap ?: return
        if (clipRect.isEmpty) return
        val rotated = rotationDegrees % 180 != 0
        val imageWidth = (if (rotated) bmp.height else bmp.width).toFloat()
        val imageHeight = (if (rotated) bmp.width else bmp.height).toFloat()
        minScale = maxOf(clipRect.width() / imageWidth, clipRect.height() / imageHeight)
        // Centre the bitmap on the origin, rotate, scale, then move it to the window centre; each
        // post call applies after the previous ones, so the order matters.
        imageMatrix.reset()
        imageMatrix.postTranslate(-bmp.width / 2f, -bmp.height / 2f)
        imageMatrix.postRotate(rotationDegrees.toFloat())
        imageMatrix.postScale(minScale, minScale)
        imageMatrix.postTranslate(clipRect.centerX(), clipRect.centerY())
    }

    /**
     * For rotation plus uniform scale s, MSCALE_X is s·cosθ and MSKEW_X is −s·sinθ, so their
     * hypotenuse gives s at any angle.
     */
    private fun currentScale(): Float {
        val values = FloatArray(9)
        imageMatrix.getValues(values)
        // 旋转后缩放分量分布在 MSCALE_X 与 MSKEW_X 中
        return Math.hypot(values[Matrix.MSCALE_X].toDouble(), values[Matrix.MSKEW_X].toDouble()).toFloat()
    }

    companion object {
        private const val MAX_SCALE = 8f
        /**
         * Caps both the decoded long side and the clipped output width.
         */
        private const val MAX_BITMAP_SIZE = 2048
        private const val WINDOW_FRACTION = 0.9f
    }
}
