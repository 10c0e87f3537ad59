/*
 * Keeps the latest push payload in a lazily created singleton until buildPushData takes it.
 * pushExtras stores the title plus either the parsed JSON object or, when the text is not a JSON
 * object, the raw string. buildPushData returns the stored push as a JsonObject with contentType,
 * isNotifyClick and title added, or null when nothing is stored.
 */
package app.push.cache

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import app.attributes.logDebug

class PushCache {

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PushCache() }
    }

    var openCache = true

    private var title = ""
    private var extras: JsonObject? = null
    private var rawExtra: String? = null

    fun pushExtras(extra: String, title: String) {
        logDebug("pushExtras(extra: $extra, title: $title), openCache = $openCache")
        // When openCache is false the call is ignored and previously stored data stays.
        if(!openCache) return
        this.title = title
        try {
            // 推送模板消息
            extras = JsonParser().parse(extra).asJsonObject
            rawExtra = null
        }catch (e: Exception) {
            e.printStackTrace()
            rawExtra = extra
            extras = null
        }
    }

    fun buildPushData(): JsonObject? {
        val data = extras
        val rawStr = rawExtra
        val t = title
        // Cleared before building so each stored push is returned at most once, and a second call
        // returns null.
        extras = null
        rawExtra = null
        title = ""
        val json = when {
            data != null -> {
                data.addProperty("contentType", "JSON")
                data.addProperty("isNotifyClick", true)
                data
            }
            rawStr != null -> {
                val d = JsonObject()
                d.addProperty("contentType", "STRING")
                d.addProperty("isNotifyClick", true)
                d.addProperty("data", rawStr)
                d
            }
            else -> {
                null
            }
        }
        json?.addProperty("title", t)
        return json
    }
}
