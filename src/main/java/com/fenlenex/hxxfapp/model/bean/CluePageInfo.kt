/*
 * Pairs one page of records of type T with a total count.
 */
package com.fenlenex.hxxfapp.model.bean

data class CluePageInfo<T>(
        val records: List<T>? = mutableListOf(),
        val total: Long = 0
)
