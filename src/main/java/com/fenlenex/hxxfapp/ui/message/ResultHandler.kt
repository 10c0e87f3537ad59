/*
 * Handles the result of a screen started from InfoKeepFragment. It turns the errorCode extra into
 * an Int and forwards the push-click codes to the fragment's host activity. On success it marks
 * the list entry whose id equals the returned tag. invoke only lets it be passed as a suspend
 * lambda; the work runs synchronously and ignores the scope.
 */
package com.fenlenex.hxxfapp.ui.message

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import app.push.click.HandlePushClickActivity
import kotlinx.coroutines.CoroutineScope

class ResultHandler(
    private val resultCode: Int,
    private val data: Intent?,
    private val fragment: InfoKeepFragment
) : suspend (CoroutineScope) -> Unit {
    fun run() {
        val errorCodeFromSub = data?.getStringExtra("errorCode")
        // RESULT_OK always counts as 200, whatever the extra says. Otherwise a missing extra also
        // gives 200. A non-numeric string makes toInt throw NumberFormatException.
        val errorCode: Int = if (resultCode != Activity.RESULT_OK) {
            if (errorCodeFromSub == null) {
                200
            } else {
                errorCodeFromSub.toInt()
            }
        } else {
            200
        }
        // Each forward happens only when the host is a HandlePushClickActivity; otherwise the code
        // is dropped.
        if (errorCode == "-2000".toInt()) {
            val tenantId = data?.getStringExtra("tenantId") ?: ""
            val clientCode = data?.getStringExtra("code") ?: ""
            val activity = fragment.requireActivity()
            if (activity is HandlePushClickActivity) activity.onTenantConfirmed(tenantId, clientCode)
        } else if (errorCode == "-2002".toInt()) {
            val wholeJson = data?.getStringExtra("json") ?: ""
            val activity = fragment.requireActivity()
            if (activity is HandlePushClickActivity) activity.onJobArticleClick(wholeJson)
        } else if (errorCode == "-2001".toInt()) {
            val wholeJson = data?.getStringExtra("json") ?: ""
            val activity = fragment.requireActivity()
            if (activity is HandlePushClickActivity) activity.onScanResult(wholeJson)
        } else if (errorCode == 200) {
            val tag = data?.getStringExtra("tag") ?: ""
            // A missing extra becomes "null", which isDigitsOnly rejects. For example, "123"
            // passes, and "" fails isNotBlank.
            val extra = data?.getStringExtra("extra") ?: "null"
            if (tag.isNotBlank() && resultCode == Activity.RESULT_OK && extra.isNotBlank()
                && TextUtils.isDigitsOnly(extra)
            ) {
                // mark the entry whose id matches the returned tag
                val list = fragment.dataList
                // Finds the first entry with an equal id. It stays -1 if none matches, and the
                // bounds check then returns without changes.
                var position = -1
                for (i in list.indices) {
                    if (tag == list[i].id) {
                        position = i
                        break
                    }
                }
                if (position < 0 || position >= list.size) {
                    return
                }
                list[position].isTransformed = true
                list[position].customerId = extra
                fragment.adapter?.notifyItemChanged(position)
                fragment.adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * The scope is unused; the call just delegates to run.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        run()
    }
}
