/*
 * Creates a new list holding 是 and 否, in that order, each time it is invoked.
 */
package com.fenlenex.hxxfapp.ui.client

import app.core.common.ui.client.adapter.FilterAdapter

object YesNoOptionsProvider : () -> ArrayList<FilterAdapter.Item> {
    override fun invoke(): ArrayList<FilterAdapter.Item> {
        return arrayListOf(
            FilterAdapter.Item("是"),
            FilterAdapter.Item("否")
        )
    }
}
