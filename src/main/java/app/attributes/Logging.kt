/*
 * Every public logging function here ends in the private write, which prints to Logcat under the
 * caller's tag or DEFAULT_TAG and also hands the line to LogFileHelper whenever it reports writing
 * enabled. The public functions only choose a Logcat priority and a one-letter level, and several
 * are plain aliases of logDebug. The credential list and withoutCredentials let header maps be
 * logged with Authorization, Cookie and Set-Cookie dropped, with keys matched ignoring case.
 */
package app.attributes

import android.util.Log
import app.log.LogFileHelper

private const val DEFAULT_TAG = "hxxf"

/**
 * 写 Logcat,日志文件写入开启时(推送 LOG_ANDROID_WRITER_ON)同时写入文件
 */
private fun write(priority: Int, level: String, msg: String?, tag: String?, writeFile: Boolean = false) {
    // Log.println takes a non-null tag and message, so a null tag becomes DEFAULT_TAG and a null
    // message becomes the text "null".
    val logTag = tag ?: DEFAULT_TAG
    val message = msg ?: "null"
    Log.println(priority, logTag, message)
    // Only logInfo lets a caller set writeFile, so every other level passes the default false to
    // LogFileHelper.log.
    if (LogFileHelper.isWriteEnabled()) {
        LogFileHelper.log(level, logTag, message, writeFile)
    }
}

fun logDebug(msg: String?, tag: String? = null) = write(Log.DEBUG, "D", msg, tag)

/**
 * The JvmName is needed because both this extension and the top-level logDebug(msg, tag) compile
 * to a static logDebug(String, String), and the two signatures would clash.
 */
@JvmName("logDebugOf")
fun String?.logDebug(tag: String? = null) = logDebug(this, tag)

/**
 * The extension logInfo at the next declaration does not forward writeFile, so it always logs with
 * writeFile false.
 */
fun logInfo(msg: String?, tag: String? = null, writeFile: Boolean = false) = write(Log.INFO, "I", msg, tag, writeFile)

@JvmName("logInfoOf")
fun String?.logInfo(tag: String? = null) = logInfo(this, tag)

fun logVerbose(msg: String?, tag: String? = null) = write(Log.VERBOSE, "V", msg, tag)

fun logWarning(msg: String?, tag: String? = null) = write(Log.WARN, "W", msg, tag)

@JvmName("logWarningOf")
fun String?.logWarning(tag: String? = null) = logWarning(this, tag)

fun logError(msg: String?, tag: String? = null) = write(Log.ERROR, "E", msg, tag)

fun logWithTag(msg: String?, tag: String?) = logDebug(msg, tag)

fun logMessage(msg: String?, tag: String? = null) = logDebug(msg, tag)

fun logEvent(msg: String?, tag: String? = null) = logDebug(msg, tag)

@JvmName("logEventOf")
fun String?.logEvent(tag: String? = null) = logEvent(this, tag)

/**
 * 不写入日志的凭据请求头
 */
val CREDENTIAL_HEADERS = listOf("Authorization", "Cookie", "Set-Cookie")

/**
 * 请求头写日志时去掉凭据([CREDENTIAL_HEADERS])
 */
fun Map<String, String>.withoutCredentials() = filterKeys { key -> CREDENTIAL_HEADERS.none { it.equals(key, true) } }

/**
 * This is a debug-level entry under the fixed tag "Lifecycle".
 */
fun logLifecycle(msg: String?) = logDebug(msg, "Lifecycle")

fun String?.log(tag: String? = null) = logDebug(this, tag)
