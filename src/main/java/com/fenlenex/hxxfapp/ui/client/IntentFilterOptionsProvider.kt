/*
 * Returns a new four-item list of intent options used for filtering, with 待标记 last at index 3.
 * Each caller gets its own mutable copy.
 */
package com.fenlenex.hxxfapp.ui.client

import app.core.common.ui.client.adapter.FilterAdapter

object IntentFilterOptionsProvider : () -> ArrayList<FilterAdapter.Item> {
    override fun invoke(): ArrayList<FilterAdapter.Item> {
        return arrayListOf(
            FilterAdapter.Item("有意向"),
            FilterAdapter.Item("无意向"),
            FilterAdapter.Item("未能确认"),
            FilterAdapter.Item("待标记")
        )
    }
}
