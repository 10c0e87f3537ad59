/*
 * Builds a 5:4 mini program share image: the card snapshot is drawn over a white base and a
 * rounded blue gradient, a "查看名片" button is drawn, and the result is scaled to 500x400. Layout is
 * in design units of a 210x168 canvas, converted to pixels through ratio so the card fills 186
 * units. Sharing runs on the main thread after the loading dialog closes. Any exception prints its
 * trace, dismisses the dialog and shows the 分享异常 toast.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.drawToBitmap
import app.attributes.ToastUtils
import app.util.ShareWx
import com.fenlenex.hxxfapp.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BusinessCardImgCoroutine(
    private val fragment: ShowBusinessCardFragment,
    private val shareId: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            //////////////////////////制作小程序分享//////////////////////////
            //首先截取名片
            fragment.captureCardBitmap()
            val cardBitmap = fragment.cardBitmapRef?.get()
                ?: fragment.requireView().findViewById<CardView>(R.id.cv_business_card).drawToBitmap()
            //为了兼容其他手机，因此把图片转为 210dp、168dp 的图片，小程序的分享图片为 5:4
            val ratio = 186f / cardBitmap.width
            val cardViewWidth = 210 / ratio
            val cardViewHeight = 168 / ratio
            val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            val shareBgBitmap = Bitmap.createBitmap(cardViewWidth.toInt(), cardViewHeight.toInt(), Bitmap.Config.ARGB_8888)
            val shareBgBitmapCanvas = Canvas(shareBgBitmap)
            //绘制白色
            bgPaint.color = Color.WHITE
            shareBgBitmapCanvas.drawRect(0f, 0f, cardViewWidth, cardViewHeight, bgPaint)
            //绘制渐变色背景
            bgPaint.shader = LinearGradient(0f, 0f, 0f, cardViewHeight, intArrayOf(Color.parseColor("#6292FF"), Color.parseColor("#3359FF")), floatArrayOf(0f, 1f), Shader.TileMode.CLAMP)
            val gradientRadius = 5f / ratio
            shareBgBitmapCanvas.drawRoundRect(0f, 0f, cardViewWidth, cardViewHeight, gradientRadius, gradientRadius, bgPaint)
            //绘制名片
            bgPaint.shader = null
            val cardViewMargin = 12f / ratio
            val rect = Rect(
                cardViewMargin.toInt()
                , cardViewMargin.toInt()
                , (cardBitmap.width + cardViewMargin).toInt()
                , (cardBitmap.height + cardViewMargin).toInt()
            )
            //带圆角信息
            shareBgBitmapCanvas.drawRoundRect(RectF(rect), gradientRadius, gradientRadius, bgPaint)
            shareBgBitmapCanvas.drawBitmap(cardBitmap, null, rect, bgPaint)
            //绘制假按钮
            bgPaint.color = Color.WHITE
            // The button spans 65..145 by 132..156 units, centred in the 210-unit width. At ratio
            // 1/3 that is 195..435 by 396..468 px.
            shareBgBitmapCanvas.drawRoundRect(65f / ratio, 132f / ratio, 145f / ratio, 156f / ratio,gradientRadius, gradientRadius, bgPaint)
            bgPaint.color = Color.parseColor("#4163F9")
            bgPaint.textSize = cardViewMargin
            bgPaint.textAlign = Paint.Align.CENTER
            shareBgBitmapCanvas.drawText("查看名片", cardViewWidth / 2f, 148f / ratio, bgPaint)

            //进行缩放 小程序分享图片比例为 5:4
            val scaleBitmap = Bitmap.createScaledBitmap(shareBgBitmap, 500, 400, true)
            // createScaledBitmap can return the source itself when the sizes already match, so
            // only a distinct copy is recycled and the shared bitmap stays alive.
            if (scaleBitmap != shareBgBitmap) {
                shareBgBitmap.recycle()
            }
            //////////////////////////制作小程序分享//////////////////////////
            withContext(Dispatchers.Main) {
                fragment.loadingDialog?.dismiss()
                // A null wxApi throws here, and the catch below turns that into the error toast.
                val wxApi = fragment.wxApi!!
                val path = "pages/index/index?shareId=$shareId"
                val mpId = fragment.args.mpId
                val mpType = fragment.args.mpType
                val name = fragment.requireView().findViewById<TextView>(R.id.tv_name).text.toString()
                ShareWx.shareMiniProgramImage(wxApi, path, scaleBitmap, "${name}的You Too名片", "", mpType, mpId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            withContext(Dispatchers.Main) {
                fragment.loadingDialog?.dismiss()
                ToastUtils.show("分享异常", fragment.requireContext())
            }
        }
    }
}
