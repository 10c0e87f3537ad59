/*
 * Holds one page of clue pack records, which may be null, alongside three totals.
 */
package com.fenlenex.hxxfapp.model.bean

data class CluePackPageInfo(
    val klqTotal: Long = 0,
    val records: List<CluePackResult>? = null,
    val ygsTotal: Long = 0,
    val ylqTotal: Long = 0
)
