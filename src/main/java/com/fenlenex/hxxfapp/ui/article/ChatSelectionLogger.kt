/*
 * Callback taking a Boolean and logging "onSelected isChat = value" verbosely under the
 * ArticlePageFrag tag.
 */
package com.fenlenex.hxxfapp.ui.article

import app.attributes.logVerbose

object ChatSelectionLogger : Function1<Boolean, Unit> {
    private fun logSelection(isChat: Boolean) {
        logVerbose(
            "onSelected isChat = $isChat",
            "ArticlePageFrag"
        )
    }

    override fun invoke(p1: Boolean) {
        logSelection(p1)
    }
}
