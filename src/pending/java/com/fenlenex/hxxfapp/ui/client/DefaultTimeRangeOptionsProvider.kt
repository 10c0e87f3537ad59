package com.fenlenex.hxxfapp.ui.client

import app.core.common.ui.search.filter.SearchFilter

object DefaultTimeRangeOptionsProvider : () -> ArrayList<SearchFilter.Option> {
    override fun invoke(): ArrayList<SearchFilter.Option> {
        return arrayListOf(
            SearchFilter.Option("今天"),
            SearchFilter.Option("昨天"),
            SearchFilter.Option("本周"),
            SearchFilter.Option("上周"),
            SearchFilter.Option("本月"),
            SearchFilter.Option("上月"),
            SearchFilter.Option("自定义")
        )
    }
}
