package com.fenlenex.hxxfapp.ui.client

import app.core.common.ui.search.filter.SearchFilter

object ConfirmOptionsProvider : () -> ArrayList<SearchFilter.Option> {
    override fun invoke(): ArrayList<SearchFilter.Option> {
        return arrayListOf(
            SearchFilter.Option("是"),
            SearchFilter.Option("否")
        )
    }
}
