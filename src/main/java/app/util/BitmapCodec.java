/*
 * Image helpers for WeChat sharing: JPEG encoding under a byte limit, a blocking download of a
 * network image, and decoding of Base64 image data. All methods are static, and downloads share
 * one OkHttpClient.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 微信分享用的图片编解码: 缩略图字节、网络图片、Base64 图片
 */
public final class BitmapCodec {

    /**
     * 微信分享缩略图 thumbData 的上限 (32KB)
     */
    private static final int THUMB_MAX_BYTES = 32 * 1024;

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private BitmapCodec() {
    }

    /**
     * 缩略图转为不超过 32KB 的 JPEG 字节
     */
    public static byte[] toJpegBytesRecycling(Bitmap bmp, boolean recycle) {
        // Uses the 32 KB thumbnail limit; see toJpegBytes for how quality is lowered.
        return toJpegBytes(bmp, THUMB_MAX_BYTES, recycle);
    }

    /**
     * 转为 JPEG 字节,逐步降低质量直到不超过 maxBytes
     */
    public static byte[] toJpegBytes(Bitmap bmp, int maxBytes, boolean recycle) {
        // Tries quality 100, then 90, 80 and so on down to 10, at most ten compressions. For
        // example, sizes of 80 KB, 50 KB and then 30 KB with a 32 KB limit return the quality-80
        // bytes. If quality 10 is still too large, those bytes are returned anyway.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 100;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
        while (output.size() > maxBytes && quality > 10) {
            // reset is needed because each compress appends to the stream.
            output.reset();
            quality -= 10;
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
        }
        if (recycle) {
            // The bitmap is recycled only after the last compression, so the caller must not use
            // it afterwards when recycle is true.
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * 下载网络图片,失败返回 null
     */
    public static Bitmap downloadBitmap(String url) {
        // This blocks on the network and must not run on the main thread; try-with-resources
        // closes the response on every path.
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            // decodeStream returns null for data that is not a decodable image.
            return BitmapFactory.decodeStream(body.byteStream());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap decodeBase64ToBitmap(String base64) {
        // Invalid Base64 makes Base64.decode throw IllegalArgumentException; undecodable bytes
        // give a null Bitmap.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
