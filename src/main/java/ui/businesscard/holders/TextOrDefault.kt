/*
 * Substitutes a fixed placeholder text when the string is blank.
 */
package ui.businesscard.holders

fun String.orPlaceholder() = if (isBlank()) "暂无" else this
