package com.fenlenex.hxxfapp.ui.client

import app.core.common.ui.search.filter.SearchFilter

object IntentOptionsProvider : () -> ArrayList<SearchFilter.Option> {
    override fun invoke(): ArrayList<SearchFilter.Option> {
        return arrayListOf(
            SearchFilter.Option("有意向"),
            SearchFilter.Option("无意向"),
            SearchFilter.Option("未能确认"),
            SearchFilter.Option("待标记")
        )
    }
}
