/*
 * Int callback that ignores its value, for when no reaction is needed.
 */
package com.fenlenex.hxxfapp.ui.businesscard

object NoOpIntHandler : (Int) -> Unit {

    private fun handleValue(p : Int) = Unit

    override operator fun invoke(p1: Int) {
        handleValue(p1)
    }
}
