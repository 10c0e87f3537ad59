/*
 * Builds WeChat SDK requests and passes each to the given IWXAPI through sendReq. It covers image
 * and webpage shares, a mini program launch, and mini program cards whose picture comes from a
 * Bitmap, a downloaded URL or a Base64 string. The image, webpage, URL and Base64 paths shrink
 * their source with Bitmap.createScaledBitmap, recycle the source when a new bitmap was made, and
 * encode the result to JPEG bytes through BitmapCodec for WXMediaMessage.thumbData. The object
 * keeps no mutable state, and each call builds its own message and request.
 */
package app.util

import android.graphics.Bitmap
import app.attributes.logDebug
import app.attributes.logError
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI

/**
 * 微信分享工具类
 * 提供微信分享功能：图片、网页、小程序等
 */
object ShareWx {
    
    /**
     * Tag passed with every logDebug and logError message from this object.
     */
    private const val TAG = "ShareWXUtil"
    
    // 小程序类型常量，其他值按测试版处理
    const val MPTYPE_RELEASE = "RELEASE"
    /**
     * launchMiniProgram and the three mini program shares match mpType against these exact,
     * case-sensitive strings, so any other value, such as "release" in lower case, selects the
     * test type.
     */
    const val MPTYPE_PREVIEW = "PREVIEW"
    
    // 缩略图尺寸
    private const val THUMB_WIDTH = 100
    
    /**
     * 分享图片到微信
     * @param api 微信API实例
     * @param bmp 分享的图片
     * @param wxSceneSession 0 分享到朋友圈，其他值分享到聊天界面
     */
    fun shareImage(api: IWXAPI, bmp: Bitmap, wxSceneSession: Int) {
        val imgObj = WXImageObject(bmp)
        val msg = WXMediaMessage(imgObj)
        
        // 设置缩略图
        var thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_WIDTH, THUMB_WIDTH, true)
        // createScaledBitmap can return the source itself when it already has the target size, so
        // the source is recycled only when a distinct thumbnail came back.
        if (thumbBmp !== bmp) {
            bmp.recycle()
        }
        // The thumbnail is a fixed 100 by 100 square whatever the source shape, so a 400 by 200
        // image is squeezed to equal sides.
        msg.thumbData = BitmapCodec.toJpegBytesRecycling(thumbBmp, true)
        
        val req = SendMessageToWX.Req()
        // A value of 0 selects the timeline and every other value, negatives included, selects a
        // chat session; the transaction prefix records that choice plus the send time in
        // milliseconds.
        if (wxSceneSession == 0) {
            req.transaction = "shareWXSceneTimeline_${System.currentTimeMillis()}"
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        } else {
            req.transaction = "shareWXSceneSession_${System.currentTimeMillis()}"
            req.scene = SendMessageToWX.Req.WXSceneSession
        }
        req.message = msg
        api.sendReq(req)
    }
    
    /**
     * 分享网页到微信（使用Bitmap）
     * @param api 微信API实例
     * @param title 分享标题
     * @param description 分享描述
     * @param wxSceneSession 0 分享到朋友圈，其他值分享到聊天界面
     * @param webpageUrl 分享链接
     * @param bmp 分享图片
     */
    fun shareWebpage(
        api: IWXAPI,
        title: String?,
        description: String?,
        wxSceneSession: Int,
        webpageUrl: String?,
        bmp: Bitmap
    ) {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = webpageUrl
        logDebug("share url = $webpageUrl", TAG)
        
        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = description
        
        // 按比例缩放图片
        val aspectRatio = bmp.width.toFloat() / bmp.height.toFloat()
        // Height is fixed at THUMB_WIDTH and width follows the source ratio: 400 by 200 gives
        // ratio 2.0 and a 200 by 100 thumbnail, while 300 by 600 gives 50 by 100. toInt truncates,
        // so the bitmap must be at most 100 times taller than wide to keep the width above zero,
        // as createScaledBitmap requires.
        var thumbBmp = Bitmap.createScaledBitmap(
            bmp,
            (THUMB_WIDTH * aspectRatio).toInt(),
            THUMB_WIDTH,
            true
        )
        // The caller's bmp is recycled whenever scaling produced a new bitmap, so it must not be
        // drawn or shared again after this call.
        if (thumbBmp !== bmp) {
            bmp.recycle()
        }
        msg.thumbData = BitmapCodec.toJpegBytesRecycling(thumbBmp, true)
        
        val req = SendMessageToWX.Req().apply {
            // Only the millisecond timestamp tags this request, without the kind prefix that
            // shareImage adds.
            transaction = System.currentTimeMillis().toString()
            this.message = msg
            scene = if (wxSceneSession == 0) {
                SendMessageToWX.Req.WXSceneTimeline
            } else {
                SendMessageToWX.Req.WXSceneSession
            }
        }
        api.sendReq(req)
    }
    
    /**
     * 分享网页到微信（使用网络封面图片）
     * @param api 微信API实例
     * @param title 分享标题
     * @param description 分享描述
     * @param wxSceneSession 0 分享到朋友圈，其他值分享到聊天界面
     * @param webpageUrl 分享链接
     * @param coverUrl 封面图片URL
     * @return 是否成功
     */
    fun shareWebpageWithCover(
        api: IWXAPI,
        title: String?,
        description: String?,
        wxSceneSession: Int,
        webpageUrl: String?,
        coverUrl: String
    ): Boolean {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = webpageUrl
        logDebug("share url = $webpageUrl", TAG)
        
        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = description
        
        // A failed download returns false before any request is sent. A later true means only that
        // sendReq was called, since its own result is not checked.
        var bmp = BitmapCodec.downloadBitmap(coverUrl) ?: return false
        
        // 按比例缩放图片
        val aspectRatio = bmp.width.toFloat() / bmp.height.toFloat()
        // Scaled exactly as in shareWebpage: 100 pixels high, with the width taken from the
        // cover's ratio.
        var thumbBmp = Bitmap.createScaledBitmap(
            bmp,
            (THUMB_WIDTH * aspectRatio).toInt(),
            THUMB_WIDTH,
            true
        )
        if (thumbBmp !== bmp) {
            bmp.recycle()
        }
        msg.thumbData = BitmapCodec.toJpegBytesRecycling(thumbBmp, true)
        
        val req = SendMessageToWX.Req().apply {
            transaction = System.currentTimeMillis().toString()
            this.message = msg
            scene = if (wxSceneSession == 0) {
                SendMessageToWX.Req.WXSceneTimeline
            } else {
                SendMessageToWX.Req.WXSceneSession
            }
        }
        api.sendReq(req)
        return true
    }
    
    /**
     * 启动小程序
     * @param api 微信API实例
     * @param mpId 小程序原始ID
     * @param path 页面路径
     * @param mpType 小程序类型：正式版、测试版、预览版
     */
    fun launchMiniProgram(api: IWXAPI, mpId: String, path: String, mpType: String) {
        // mpId goes to userName and path to the page path; no message or scene is set on this
        // request.
        val req = WXLaunchMiniProgram.Req().apply {
            userName = mpId
            this.path = path
            miniprogramType = when (mpType) {
                MPTYPE_RELEASE -> WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
                MPTYPE_PREVIEW -> WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW
                else -> WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST
            }
        }
        api.sendReq(req)
    }
    
    /**
     * 分享小程序图片（使用Bitmap）
     * @param api 微信API实例
     * @param path 页面路径
     * @param img 图片Bitmap
     * @param title 标题
     * @param description 描述
     * @param mpType 小程序类型：正式版、测试版、预览版
     * @param mpId 小程序原始ID
     */
    fun shareMiniProgramImage(
        api: IWXAPI,
        path: String,
        img: Bitmap,
        title: String,
        description: String,
        mpType: String,
        mpId: String
    ) {
        logError(
            "shareMiniProgram path: $path, title: $title, " +
                    "description: $description, mpType: $mpType, mpId: $mpId",
            TAG
        )
        
        // The card's type follows the same exact-match rule as launchMiniProgram.
        val miniProgramObj = WXMiniProgramObject().apply {
            miniprogramType = when (mpType) {
                MPTYPE_RELEASE -> WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
                MPTYPE_PREVIEW -> WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW
                else -> WXMiniProgramObject.MINIPROGRAM_TYPE_TEST
            }
            webpageUrl = "http://www.qq.com"
            userName = mpId
            this.path = path
        }
        
        val msg = WXMediaMessage(miniProgramObj).apply {
            // The this@apply qualifier is needed because the title and description parameters
            // shadow the message's own properties inside apply, and a bare name would resolve to
            // the read-only parameter.
            this@apply.title = title
            this@apply.description = description
            
            // 设置小程序缩略图
            thumbData = BitmapCodec.toJpegBytes(img, 90112, true)
            // The size is logged in whole kilobytes by integer division, so 5000 bytes prints 4.
            logDebug("thumbData size: ${thumbData.size / 1024}", TAG)
        }
        
        val req = SendMessageToWX.Req().apply {
            transaction = "shareMiniProgram_${System.currentTimeMillis()}"
            // Mini program cards go only to a chat session; the caller has no choice of scene
            // here.
            scene = SendMessageToWX.Req.WXSceneSession
            message = msg
        }
        api.sendReq(req)
    }
    
    /**
     * 分享小程序图片（使用网络URL）
     * @param api 微信API实例
     * @param path 页面路径
     * @param url 图片URL
     * @param title 标题
     * @param description 描述
     * @param mpType 小程序类型：正式版、测试版、预览版
     * @param mpId 小程序原始ID
     */
    fun shareMiniProgramUrl(
        api: IWXAPI,
        path: String,
        url: String,
        title: String,
        description: String,
        mpType: String,
        mpId: String
    ) {
        logError(
            "shareMiniProgram path: $path, url: $url " +
                    "title: $title, description: $description, mpType: $mpType",
            TAG
        )
        
        val miniProgramObj = WXMiniProgramObject().apply {
            miniprogramType = when (mpType) {
                MPTYPE_RELEASE -> WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
                MPTYPE_PREVIEW -> WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW
                else -> WXMiniProgramObject.MINIPROGRAM_TYPE_TEST
            }
            webpageUrl = "http://www.qq.com"
            userName = mpId
            this.path = path
        }
        
        val msg = WXMediaMessage(miniProgramObj).apply {
            this@apply.title = title
            this@apply.description = description
            
            // Because apply is inline, this return leaves shareMiniProgramUrl itself: a failed
            // download ends the call with no request sent and nothing reported to the caller.
            val bmp = BitmapCodec.downloadBitmap(url) ?: return
            logDebug("shareWechat imgWidth = ${bmp.width}; imgHeight = ${bmp.height} bitmap.size = ${bmp.width * bmp.height * 4}", TAG)
            
            // 设置小程序缩略图
            val thumbBmp = Bitmap.createScaledBitmap(bmp, 500, 400, true)
            // The thumbnail is forced to 500 by 400 whatever the source shape, so a 1000 by 1000
            // image is stretched wider than tall. The two logs compare the bitmap's real
            // allocation with a width times height times 4 estimate.
            logDebug("shareWechat sendBitmap.size = ${thumbBmp.allocationByteCount}", TAG)
            logDebug("shareWechat sendBitmap.size = ${thumbBmp.width * thumbBmp.height * 4}", TAG)
            // The downloaded bitmap is owned here, so it is freed as soon as a distinct thumbnail
            // exists.
            if (thumbBmp !== bmp) {
                bmp.recycle()
            }
            thumbData = BitmapCodec.toJpegBytes(thumbBmp, 90112, true)
            logDebug("thumbData size: ${thumbData.size / 1024}", TAG)
        }
        
        val req = SendMessageToWX.Req().apply {
            transaction = "shareMiniProgram_${System.currentTimeMillis()}"
            scene = SendMessageToWX.Req.WXSceneSession
            message = msg
        }
        api.sendReq(req)
    }
    
    /**
     * 分享小程序图片（使用Base64）
     * @param api 微信API实例
     * @param path 页面路径
     * @param base64 Base64编码的图片数据
     * @param title 标题
     * @param description 描述
     * @param mpType 小程序类型：正式版、测试版、预览版
     * @param mpId 小程序原始ID
     */
    fun shareMiniProgramBase64(
        api: IWXAPI,
        path: String,
        base64: String,
        title: String,
        description: String,
        mpType: String,
        mpId: String
    ) {
        val miniProgramObj = WXMiniProgramObject().apply {
            miniprogramType = when (mpType) {
                MPTYPE_RELEASE -> WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
                MPTYPE_PREVIEW -> WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW
                else -> WXMiniProgramObject.MINIPROGRAM_TYPE_TEST
            }
            webpageUrl = "http://www.qq.com"
            userName = mpId
            this.path = path
        }
        
        val msg = WXMediaMessage(miniProgramObj).apply {
            this@apply.title = title
            this@apply.description = description
            
            // 移除Base64头部信息
            val base64NoHeader = base64.substring(base64.indexOf(',') + 1)
            logDebug("shareImg base64NoHeader = $base64NoHeader", TAG)
            
            // The decoded bitmap is used directly with no null check, unlike downloadBitmap in the
            // URL path.
            val bmp = BitmapCodec.decodeBase64ToBitmap(base64NoHeader)
            logDebug("shareWechat imgWidth = ${bmp.width}; imgHeight = ${bmp.height} bitmap.size = ${bmp.width * bmp.height * 4}", TAG)
            
            // 设置小程序缩略图
            val thumbBmp = Bitmap.createScaledBitmap(bmp, 500, 400, true)
            // Same fixed 500 by 400 size as the URL path, regardless of the decoded image's ratio.
            logDebug("shareWechat sendBitmap.size = ${thumbBmp.allocationByteCount}", TAG)
            if (thumbBmp !== bmp) {
                bmp.recycle()
            }
            // This path uses the recycling encoder with no size argument, unlike the other two
            // mini program shares.
            thumbData = BitmapCodec.toJpegBytesRecycling(thumbBmp, true)
        }
        
        val req = SendMessageToWX.Req().apply {
            transaction = ""
            scene = SendMessageToWX.Req.WXSceneSession
            message = msg
        }
        api.sendReq(req)
    }
}
