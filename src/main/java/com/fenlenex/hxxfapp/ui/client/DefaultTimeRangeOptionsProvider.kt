/*
 * Returns a new list of seven time-range filter options on each call. The order fixes each item's
 * index, from 今天 at 0 to 自定义 at 6.
 */
package com.fenlenex.hxxfapp.ui.client

import app.core.common.ui.client.adapter.FilterAdapter

object DefaultTimeRangeOptionsProvider : () -> ArrayList<FilterAdapter.Item> {
    override fun invoke(): ArrayList<FilterAdapter.Item> {
        return arrayListOf(
            FilterAdapter.Item("今天"),
            FilterAdapter.Item("昨天"),
            FilterAdapter.Item("本周"),
            FilterAdapter.Item("上周"),
            FilterAdapter.Item("本月"),
            FilterAdapter.Item("上月"),
            FilterAdapter.Item("自定义")
        )
    }
}
