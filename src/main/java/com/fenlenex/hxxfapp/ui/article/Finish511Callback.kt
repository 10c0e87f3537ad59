package com.fenlenex.hxxfapp.ui.article

/**
 * Ends the hosting activity with result code 0 and a result intent carrying "511".
 */
class Finish511Callback(private val fragment: ArticleEditFragment) : () -> Unit {
    override fun invoke() {
        fragment.requireActivity().setResult(0, ArticleEditActivity.buildResultIntent(0, "511"))
        fragment.requireActivity().finish()
    }
}
