/*
 * Builds a poster for sharing: a grey 375x480-unit canvas holds the card snapshot, a QR code
 * downloaded from qrCodeUrl below it and a centred hint line, and the bitmap is then shared as an
 * image. Units convert to pixels through ratio, chosen so the card fills 345 units. The download
 * and drawing run on the caller's dispatcher. Only the dialog dismissal and the share call switch
 * to the main thread, and any exception ends in the same dismissal plus the 分享异常 toast.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.drawToBitmap
import app.attributes.ToastUtils
import app.util.ShareWx
import com.fenlenex.hxxfapp.R
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PostcardImgCoroutine(
    private val fragment: ShowBusinessCardFragment,
    private val qrCodeUrl: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            //首先截取名片
            fragment.captureCardBitmap()
            val cardBitmap = fragment.cardBitmapRef?.get()
                ?: fragment.requireView().findViewById<CardView>(R.id.cv_business_card).drawToBitmap()

            // For example, a 1035 px card gives a ratio of 1/3: the canvas is 1125x1440 px and the
            // card sits at 45,117 px, leaving 15 units on each side.
            val ratio = 345f / cardBitmap.width
            val cardViewWidth = 375 / ratio
            val cardViewHeight = 480 / ratio
            val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            bgPaint.color = Color.parseColor("#EDEDED")
            val shareBgBitmap = Bitmap.createBitmap(cardViewWidth.toInt(), cardViewHeight.toInt(), Bitmap.Config.ARGB_8888)
            val shareBgBitmapCanvas = Canvas(shareBgBitmap)
            //绘制灰色背景
            shareBgBitmapCanvas.drawRect(0f, 0f, cardViewWidth, cardViewHeight, bgPaint)
            //绘制名片
            val cardViewMargin = 15f / ratio
            val cardViewMarginY = 39f / ratio
            val rect = Rect(
                cardViewMargin.toInt()
                , cardViewMarginY.toInt()
                , (cardBitmap.width + cardViewMargin).toInt()
                , (cardBitmap.height + cardViewMarginY).toInt()
            )
            shareBgBitmapCanvas.drawBitmap(cardBitmap, null, rect, bgPaint)
            //绘制二维码
            val qrCodeBitmap =
                BitmapFactory.decodeStream(URL(qrCodeUrl).openStream())
            val qrCodeBitmapWidth = 134.3 / ratio.toDouble()
            val qrCodeBitmapHeight = 134.69 / ratio.toDouble()
            // The QR code is about 134 units square. At ratio 1/3 it becomes 402x404 px, placed
            // with its top at 275 units.
            val qrCodeScaleBitmap = Bitmap.createScaledBitmap(qrCodeBitmap, qrCodeBitmapWidth.toInt(), qrCodeBitmapHeight.toInt(), true)
            val qrCodeScaleBitmapRect = Rect(
                (120f / ratio).toInt()
                , (275f / ratio).toInt()
                , (121f / ratio + qrCodeScaleBitmap.width).toInt()
                , (275f / ratio + qrCodeScaleBitmap.height).toInt()
            )
            shareBgBitmapCanvas.drawBitmap(qrCodeScaleBitmap, null, qrCodeScaleBitmapRect, bgPaint)

            //绘制文字
            bgPaint.color = ResourcesCompat.getColor(fragment.resources, R.color.colorTextLight, null)
            bgPaint.textAlign = Paint.Align.CENTER
            // The text is 12.2 units high, centred horizontally, with its baseline at 435 units,
            // below the QR code.
            bgPaint.textSize = 12.2f / ratio
            shareBgBitmapCanvas.drawText(
                "长按识别二维码，查看我的名片",
                cardViewWidth / 2f,
                435f / ratio,
                bgPaint
            )

            //分享图片
            withContext(Dispatchers.Main) {
                fragment.loadingDialog?.dismiss()
                val wxApi = fragment.wxApi!!
                // Shares the poster at full canvas resolution; unlike the mini program image, it
                // is not rescaled.
                ShareWx.shareImage(wxApi, shareBgBitmap,0)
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
