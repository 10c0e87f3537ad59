/*
 * Shows the popup for position anchored on anchorView, scrolling first when needed.
 */
package com.fenlenex.hxxfapp.ui.article

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class ScrollThenHighlightItem(
    private val position: Int,
    private val fragment: ArticleEditFragment,
    private val anchorView: View
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With 5 paragraphs lastIndex is 4, so only position 3 scrolls to 4 and waits 350 ms
        // first.
        if (position == fragment.paragraphs.lastIndex - 1) {
            fragment.recyclerView?.scrollToPosition(fragment.paragraphs.lastIndex)
            delay(350)
        }
        fragment.showPopupWindow(position, anchorView)
    }
}
