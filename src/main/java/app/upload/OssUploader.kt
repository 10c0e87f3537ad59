/*
 * Uploads files one at a time to the API server's oss/{dir}/{name} endpoint with a shared, lazily
 * built OkHttp client. Each file gets a random UUID name that keeps its extension. After each
 * file, onProgress gets a cumulative percentage. The first failure stops the loop. onFinished
 * always receives a MultiUploadResult serialized as JSON, whose data holds the URLs uploaded so
 * far.
 */
package app.upload

import app.attributes.AppConstants
import app.attributes.logDebug
import com.fenlenex.hxxfapp.model.bean.MultiUploadResult
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * 文件上传: 逐个上传到 API 服务器的文件存储 (oss/{dir}/{name}),
 * 结束时以 [MultiUploadResult] 的 JSON 回调 onFinished (data 为各文件的地址)
 */
object OssUploader {

    private val client by lazy {
        OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    fun uploadDirect(
        files: Array<File>,
        dir: String,
        onProgress: (Int) -> Unit = {},
        onFinished: (String) -> Unit
    ) {
        // Both callbacks run on an IO thread, not the main thread; callers that touch views must
        // switch threads themselves.
        GlobalScope.launch(Dispatchers.IO) {
            onFinished(Gson().toJson(upload(files, dir, onProgress)))
        }
    }

    private fun upload(files: Array<File>, dir: String, onProgress: (Int) -> Unit): MultiUploadResult {
        val urls = mutableListOf<String>()
        files.forEachIndexed { index, file ->
            val name = "${UUID.randomUUID()}.${file.extension.ifBlank { "bin" }}"
            val request = Request.Builder()
                .url("${AppConstants.API_BASE_URL}oss/$dir/$name")
                .post(file.asRequestBody("application/octet-stream".toMediaType()))
                .build()
            try {
                // A return inside the inline use lambda leaves upload itself and still closes the
                // response.
                client.newCall(request).execute().use { response ->
                    val result = Gson().fromJson(response.body?.string(), MultiUploadResult::class.java)
                    // A non-2xx status, an empty or non-JSON body parsed to null, or a business
                    // code other than 200 all count as failure.
                    if (!response.isSuccessful || result == null || result.code != 200) {
                        // The parsed code and message are preferred; the HTTP status and reason
                        // are used only when the body gave no result.
                        return MultiUploadResult(result?.code ?: response.code, result?.message ?: response.message, urls.toTypedArray())
                    }
                    urls.addAll(result.data)
                }
            } catch (e: Exception) {
                logDebug("upload ${file.name} failed: $e", "OssUploader")
                // Network and JSON parsing exceptions become code -1, with a fixed fallback text
                // when the exception has no message.
                return MultiUploadResult(-1, e.message ?: "上传失败", urls.toTypedArray())
            }
            // Integer division: with 3 files, progress goes 33, 66, 100. With no files, no
            // progress is reported and the result is success with an empty list.
            onProgress((index + 1) * 100 / files.size)
        }
        return MultiUploadResult(200, "success", urls.toTypedArray())
    }
}
