/*
 * Function0 callback that does nothing when invoked and returns Unit.
 */
package com.fenlenex.hxxfapp.ui.article

object EmptyArticleAction : Function0<Unit> {
    private fun doNothing() = Unit

    override fun invoke() {
        doNothing()
    }
}
