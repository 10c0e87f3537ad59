/*
 * Small UI and app helpers that always give callers a usable result: null toast text shows as
 * empty, and lookups fall back to other sources. The retrying download runs its work on the IO
 * dispatcher and switches to the main thread to report the outcome.
 */
package app.attributes

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.Toast
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import app.download.Downloader
import com.fenlenex.hxxfapp.App
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

fun showToast(msg: String?, context: Context) {
    Toast.makeText(context, msg ?: "", Toast.LENGTH_SHORT).show()
}

@JvmName("showToastOf")
fun String?.showToast(context: Context) = showToast(this, context)

fun String?.toast(context: Context) = showToast(this, context)

fun showErrorToast(msg: String?, context: Context) {
    Toast.makeText(context, msg ?: "", Toast.LENGTH_LONG).show()
}

@JvmName("showErrorToastOf")
fun String?.showErrorToast(context: Context) = showErrorToast(this, context)

/**
 * Success messages use the same short toast as showToast.
 */
fun showSuccessToast(msg: String?, context: Context) = showToast(msg, context)

object ToastUtils {
    fun show(msg: String?, context: Context) = showToast(msg, context)

    // The package qualifier is needed because an unqualified showToast here would resolve to this
    // member and call itself.
    fun showToast(msg: String?, context: Context) = app.attributes.showToast(msg, context)

    fun log(msg: String?, tag: String?) = logDebug(msg, tag)

    fun showSnack(parent: View, @LayoutRes layoutRes: Int, durationMs: Int, onDismiss: () -> Unit): Snackbar {
        // The snackbar is created with empty text and its default children are removed, so the
        // inflated layout becomes its only content. onDismiss runs on every dismissal, whatever
        // the event code.
        val snackbar = Snackbar.make(parent, "", durationMs)
        val layout = snackbar.view as ViewGroup
        layout.removeAllViews()
        View.inflate(parent.context, layoutRes, layout)
        snackbar.addCallback(object : Snackbar.Callback() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) = onDismiss()
        })
        snackbar.show()
        return snackbar
    }
}

@ColorInt
fun resolveThemeAttr(context: Context, @AttrRes attr: Int): Int {
    val value = TypedValue()
    // With resolveRefs true, references are followed to the final value, so data can hold a color
    // int rather than a resource reference.
    context.theme.resolveAttribute(attr, value, true)
    return value.data
}

@JvmName("resolveThemeAttrOf")
fun Context.resolveThemeAttr(@AttrRes attr: Int): Int = resolveThemeAttr(this, attr)

/**
 * 版本号比较: "1.8.10" > "1.8.9"
 */
fun String.isVersionGreater(other: String?): Boolean {
    // Non-numeric parts count as 0 and the shorter list is padded with zeros. For example,
    // "1.8.10" against "1.8.9" gives a diff of 10-9=1 at index 2 and returns true, while "1.8"
    // against "1.8.0" finds no difference and returns false. A null other compares like "0".
    val a = split('.').map { it.toIntOrNull() ?: 0 }
    val b = (other ?: "").split('.').map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(a.size, b.size)) {
        val diff = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
        if (diff != 0) return diff > 0
    }
    return false
}

fun getUserAgent(): String? = try {
    // When the WebView user agent cannot be obtained, this falls back to the JVM http.agent
    // property, which may itself be null.
    WebSettings.getDefaultUserAgent(App.context)
} catch (e: Exception) {
    System.getProperty("http.agent")
}

/**
 * Prefers the cached App.versionName, then the package manager's versionName, then an empty
 * string.
 */
fun getAppVersionName(context: Context): String =
    App.versionName ?: context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

/**
 * 下载文件,失败时重试,进度以百分比回调,结束时回调是否成功
 */
fun downloadFileWithRetry(
    url: String,
    storeFile: File,
    onProgress: (Int) -> Unit,
    onFinished: (Boolean) -> Unit,
    retryTimes: Int = 3
) {
    GlobalScope.launch(Dispatchers.IO) {
        // Each attempt restarts the download. The first success reports true on the main thread
        // and returns from the whole launch, so no further attempts run. With retryTimes of 0 or
        // less, no attempt is made at all.
        repeat(retryTimes) { time ->
            try {
                // Progress is position*100/length, computed in Long before narrowing, so 512 of
                // 2048 bytes gives 25. Nothing is reported while length is 0 or less.
                Downloader.download(url, storeFile, 0L, 0L) { position, length ->
                    if (length > 0) onProgress((position * 100 / length).toInt())
                }
                withContext(Dispatchers.Main) { onFinished(true) }
                return@launch
            } catch (e: Exception) {
                // Failures are only logged, with a running count; for retryTimes 3 the messages
                // read 1/3, 2/3 and 3/3.
                logWarning("download failed (${time + 1}/$retryTimes): ${e.message}", "Downloader")
            }
        }
        withContext(Dispatchers.Main, RetryFinishedAction(onFinished))
    }
}
