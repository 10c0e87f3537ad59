/*
 * Holds one page of records with paging counters; every field has a default, so an empty page
 * needs no arguments.
 */
package com.fenlenex.hxxfapp.model.bean

data class ArticlePageInfo<T>(
        val current: Long = 0,
        val pages: Long = 0,
        val records: List<T> = arrayListOf(),
        val searchCount: Boolean = true,
        val size: Long = 0,
        val total: Long = 0
)
