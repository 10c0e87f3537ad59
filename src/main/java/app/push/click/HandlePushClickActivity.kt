/*
 * Routes notification-click payloads to subclass callbacks. They come from two sources: the
 * clickResult LiveData of NotifyPushMsgClickViewModel, and a click saved in App.preferences while
 * the app was in the background. Both paths read the "code" field and pick a callback by its
 * value. For tenant-bound codes, they compare the payload's tenantId with the stored
 * "key_user_tenant_id" and open CompanySwitchDialog on a mismatch. onResume drains the saved click
 * first, then asks the view model to check for a click, and only the saved-click path calls
 * onPushReady afterwards.
 */
package app.push.click

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import app.attributes.logWithTag
import app.ui.dialog.CompanySwitchDialog
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.ktx.destroyImmersionBar
import com.google.gson.JsonParser
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.R
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class HandlePushClickActivity : BaseActivity() {

    /**
     * Assigned in onCreate; reading it before that throws IllegalStateException from
     * Delegates.notNull.
     */
    var viewModel: NotifyPushMsgClickViewModel by Delegates.notNull()

    abstract fun onSameTenantMessage(json: String)
    abstract fun onTenantConfirmed(tenantId: String, code: String)
    abstract fun onJobArticleClick(json: String)
    abstract fun onScanResult(json: String)

    /**
     * Default does nothing. It receives payloads with an unknown code, the two IM update codes
     * when the tenant matches, and any payload whose handling threw.
     */
    open fun onUnhandledJson(json: JsonObject) {}

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The provider is scoped to this activity, so the same view model and its LiveData survive
        // recreation.
        viewModel = ViewModelProvider(this).get(NotifyPushMsgClickViewModel::class.java)
        // The observer is bound to this activity's lifecycle. Results with null data or without a
        // "code" field produce no callback here.
        viewModel.clickResult.observe(this) { observe ->
            val jsonObject = observe.data
            if (jsonObject != null) {
                logWithTag("clickResult observe jsonObject: $jsonObject", "HandlePushClickAct")
                try {
                    val code = if (jsonObject.has("code")) jsonObject.get("code") else null
                    if (code != null) {
                        val extras = jsonObject.getAsJsonObject("data")
                        when (val codeStr = code.asString) {
                            "jt_all_app_message_push" -> {
                                // A missing "tenantId" key makes extras["tenantId"] return null,
                                // so isJsonNull throws and the catch below passes the payload to
                                // onUnhandledJson. An explicit JSON null gives a null id instead.
                                val tenantId = if (extras["tenantId"].isJsonNull) null else extras["tenantId"].asString
                                val tenantName = if (extras["tenantName"].isJsonNull) null else extras["tenantName"].asString
                                // With no stored tenant id, the observer returns without a
                                // callback or dialog.
                                val key = App.preferences.getString("key_user_tenant_id", null) ?: return@observe
                                // A null tenantId never equals the non-null key, so it also opens
                                // the dialog, with an empty id. Example: stored "A" and payload
                                // "B" open the dialog, and tapping switch calls
                                // onTenantConfirmed("B", "jt_all_app_message_push").
                                if (tenantId != key) {
                                    showConfirmDialog(tenantName ?: "", tenantId ?: "", codeStr)
                                    return@observe
                                }
                                onSameTenantMessage(jsonObject.toString())
                            }
                            "jt_im_app_im_inform_update",
                            "jt_popularize_server_im_message_update" -> {
                                val tenantId = if (extras["tenantId"].isJsonNull) null else extras["tenantId"].asString
                                val tenantName = if (extras["tenantName"].isJsonNull) null else extras["tenantName"].asString
                                val key = App.preferences.getString("key_user_tenant_id", null) ?: return@observe
                                if (tenantId != key) {
                                    showConfirmDialog(tenantName ?: "", tenantId ?: "", codeStr)
                                    return@observe
                                }
                                onUnhandledJson(jsonObject)
                            }
                            "jt_job_message_common_article" -> {
                                val scanUserId = if (extras["scanUserId"].isJsonNull) null else extras["scanUserId"].asString
                                onJobArticleClick(jsonObject.toString())
                            }
                            "ut_daily_visitors",
                            "ut_daily_visitors_other",
                            "business_card_commutation_phone",
                            "business_card_commutation_phone_other" -> {
                                val tenantId = if (extras["tenantId"].isJsonNull) null else extras["tenantId"].asString
                                // For these codes the dialog name comes from the top-level
                                // "title", not from data. A missing "title" throws and lands in
                                // the catch.
                                val tenantName = if (jsonObject["title"].isJsonNull) null else jsonObject["title"].asString
                                val key = App.preferences.getString("key_user_tenant_id", null) ?: return@observe
                                if (tenantId != key) {
                                    showConfirmDialog(tenantName ?: "", tenantId ?: "", codeStr)
                                    return@observe
                                }
                                val scanUserId = if (extras["scanUserId"].isJsonNull) null else extras["scanUserId"].asString
                                onScanResult(jsonObject.toString())
                            }
                            else -> onUnhandledJson(jsonObject)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    onUnhandledJson(jsonObject)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The saved background click is consumed before the view model check runs.
        handleBackgroundClick()
        viewModel.checkNotifyClick()
    }

    /**
     * 处理应用在后台时保存下来的推送点击
     */
    fun handleBackgroundClick() {
        // "push_receive" marks that a click was saved. Without it, onPushReady is called at once
        // and synchronously.
        val push_receive = App.preferences.getBoolean("push_receive", false)
        if (!push_receive) {
            onPushReady()
            return
        }
        val push_extras = App.preferences.getString("push_extras", null)
        val push_title = App.preferences.getString("push_title", null)

        // The keys are cleared before parsing, so a saved click is handled at most once, even if
        // handling throws or ends in the dialog.
        App.preferences.edit().apply {
            putBoolean("push_receive", false)
            putString("push_extras", null)
            putString("push_title", null)
        }.apply()

        // 根据extras内容，分发不同的跳转
        if (push_extras == null || push_extras.isBlank()) {
            // Empty or blank extras only post onPushReady to the main thread rather than calling
            // it inline.
            GlobalScope.launch(Dispatchers.Main) {
                onPushReady()
            }
            return
        }

        // Parsing runs on the IO dispatcher, and the result is passed to Main below before any
        // callback runs.
        GlobalScope.launch(Dispatchers.IO) {
            var jsonObject: JsonObject
            try {
                val jsonElement = JsonParser().parse(push_extras)
                // asJsonObject throws for a JSON array or primitive, and parse throws for
                // malformed text; both cases take the STRING fallback.
                jsonObject = jsonElement.asJsonObject
                jsonObject.addProperty("contentType", "JSON")
                jsonObject.addProperty("isNotifyClick", true)
                jsonObject.addProperty("title", push_title)
            } catch (e: Exception) {
                e.printStackTrace()
                // The fallback keeps the raw text under "data" with no "code", so it reaches the
                // no-code branch and goes to onUnhandledJson. A null push_title is stored as JSON
                // null.
                jsonObject = JsonObject()
                jsonObject.addProperty("contentType", "STRING")
                jsonObject.addProperty("isNotifyClick", true)
                jsonObject.addProperty("data", push_extras)
                jsonObject.addProperty("title", push_title)
            }

            // Callbacks and the dialog run on the main thread.
            withContext(Dispatchers.Main) {
                try {
                    val code = if (jsonObject.has("code")) jsonObject.get("code") else null
                    logWithTag("handleBackgroundClick jsonObject: $jsonObject", "HandlePushClickAct")
                    if (code != null) {
                        val extras = jsonObject.getAsJsonObject("data")
                        val codeStr = code.asString
                        when (codeStr) {
                            "jt_all_app_message_push" -> {
                                val tenantId = if (extras["tenantId"].isJsonNull) null else extras["tenantId"].asString
                                val tenantName = if (extras["tenantName"].isJsonNull) null else extras["tenantName"].asString
                                // Returning from withContext here skips onPushReady, as the dialog
                                // branch just below does.
                                val key = App.preferences.getString("key_user_tenant_id", null) ?: return@withContext
                                if (tenantId != key) {
                                    showConfirmDialog(tenantName ?: "", tenantId ?: "", codeStr)
                                    return@withContext
                                }
                                onSameTenantMessage(jsonObject.toString())
                                onPushReady()
                            }
                            "jt_im_app_im_inform_update",
                            "jt_popularize_server_im_message_update" -> {
                                val tenantId = if (extras["tenantId"].isJsonNull) null else extras["tenantId"].asString
                                val tenantName = if (extras["tenantName"].isJsonNull) null else extras["tenantName"].asString
                                val key = App.preferences.getString("key_user_tenant_id", null) ?: return@withContext
                                if (tenantId != key) {
                                    showConfirmDialog(tenantName ?: "", tenantId ?: "", codeStr)
                                    return@withContext
                                }
                                onUnhandledJson(jsonObject)
                                onPushReady()
                            }
                            "jt_job_message_common_article" -> {
                                val scanUserId = if (extras["scanUserId"].isJsonNull) null else extras["scanUserId"].asString
                                onJobArticleClick(jsonObject.toString())
                                onPushReady()
                            }
                            "business_card_commutation_phone",
                            "ut_daily_visitors_other",
                            "ut_daily_visitors",
                            "business_card_commutation_phone_other" -> {
                                val tenantId = if (extras["tenantId"].isJsonNull) null else extras["tenantId"].asString
                                // Both parse branches add "title", so it is present here. A null
                                // push_title reads as JSON null, which gives an empty dialog name.
                                val tenantName = if (jsonObject["title"].isJsonNull) null else jsonObject["title"].asString
                                val key = App.preferences.getString("key_user_tenant_id", null) ?: return@withContext
                                if (tenantId != key) {
                                    showConfirmDialog(tenantName ?: "", tenantId ?: "", codeStr)
                                    return@withContext
                                }
                                val scanUserId = if (extras["scanUserId"].isJsonNull) null else extras["scanUserId"].asString
                                onScanResult(jsonObject.toString())
                                onPushReady()
                            }
                            else -> {
                                onUnhandledJson(jsonObject)
                                onPushReady()
                            }
                        }
                    } else {
                        // Payloads without "code", including the STRING fallback, end here.
                        onUnhandledJson(jsonObject)
                        onPushReady()
                    }
                } catch (e: Exception) {
                    // Any exception in the block still calls onUnhandledJson and onPushReady. If a
                    // callback inside a branch throws, the payload therefore also reaches
                    // onUnhandledJson.
                    e.printStackTrace()
                    onUnhandledJson(jsonObject)
                    onPushReady()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * 推送点击处理完成后调用，子类可覆写
     */
    open fun onPushReady() {}

    /**
     * 显示切换企业确认对话框
     */
    private fun showConfirmDialog(tenantName: String, tenantId: String, code: String) {
        // 仅在页面处于前台时弹出
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            // When the page is not resumed, the click is dropped with no dialog and no callback.
            // For a saved click, the preferences are already cleared at this point.
            return
        }

        val dialog = CompanySwitchDialog(this).apply {
            setTargetName(tenantName)
            setOnCancel {}
            // Cancel does nothing. Switch passes the payload's tenant id, which may be empty, and
            // its code to the subclass.
            setOnSwitch { onTenantConfirmed(tenantId, code) }
        }
        // The first lambda applies ImmersionBar styling to the dialog, and the second releases it
        // with destroyImmersionBar. CompanySwitchDialog decides when each one runs.
        dialog.setAppBarListeners(
            {
                ImmersionBar.with(this, dialog).apply {
                    barColor(R.color.colorPrimaryDark)
                    statusBarDarkFont(true)
                    fitsSystemWindows(true)
                }.init()
            }, {
                destroyImmersionBar(dialog)
            }
        )
        dialog.show()
    }
}
