package com.fenlenex.hxxfapp.ui.client

import app.core.common.ui.search.filter.SearchFilter

object FollowUpTypeOptionsProvider : () -> ArrayList<SearchFilter.Option> {
    override fun invoke(): ArrayList<SearchFilter.Option> {
        return arrayListOf(
            SearchFilter.Option("A.重点关注"),
            SearchFilter.Option("B.日常维护"),
            SearchFilter.Option("C.仅做记录")
        )
    }
}
