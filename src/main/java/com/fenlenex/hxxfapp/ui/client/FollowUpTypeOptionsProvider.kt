/*
 * Builds a new list of the three follow-up type options, labelled A, B and C in that order, on
 * every call.
 */
package com.fenlenex.hxxfapp.ui.client

import app.core.common.ui.client.adapter.FilterAdapter

object FollowUpTypeOptionsProvider : () -> ArrayList<FilterAdapter.Item> {
    override fun invoke(): ArrayList<FilterAdapter.Item> {
        return arrayListOf(
            FilterAdapter.Item("A.重点关注"),
            FilterAdapter.Item("B.日常维护"),
            FilterAdapter.Item("C.仅做记录")
        )
    }
}
