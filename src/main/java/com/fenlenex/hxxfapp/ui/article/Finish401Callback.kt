/*
 * Ends the hosting activity with result code 0 and a result intent carrying "401".
 */
package com.fenlenex.hxxfapp.ui.article

class Finish401Callback(private val fragment: ArticleEditFragment) : () -> Unit {
    override fun invoke() {
        fragment.requireActivity().setResult(0, ArticleEditActivity.buildResultIntent(0, "401"))
        fragment.requireActivity().finish()
    }
}
