/*
 * Provides the fixed client-source filter options, in this order.
 */
package com.fenlenex.hxxfapp.ui.client

import app.core.common.ui.client.adapter.FilterAdapter

// 客户来源(与客户详情的来源标签一致)
object SourceOptionsProvider : () -> ArrayList<FilterAdapter.Item> {
    /**
     * Builds a new list on every call, so changes a caller makes do not carry into later calls.
     */
    override fun invoke(): ArrayList<FilterAdapter.Item> {
        return arrayListOf(
            FilterAdapter.Item("云同步获取"),
            FilterAdapter.Item("手动录入"),
            FilterAdapter.Item("微信访客"),
            FilterAdapter.Item("线索任务")
        )
    }
}
