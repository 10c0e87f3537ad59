/*
 * Holds a save outcome: success flag, message and action code.
 */
package app.article.vm

data class SavingEditResult(val isSuccess: Boolean = true, val message: String = "", val action: Int = 0)
