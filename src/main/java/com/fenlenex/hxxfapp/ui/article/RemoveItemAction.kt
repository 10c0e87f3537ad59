/*
 * Deletes the paragraph at position (must be a valid index), animates its removal, then reshows
 * the last popup after 500 ms.
 */
package com.fenlenex.hxxfapp.ui.article

class RemoveItemAction(private val fragment: ArticleEditFragment, private val position: Int) : () -> Unit {
    override fun invoke() {
        fragment.paragraphs.removeAt(position)
        fragment.adapter?.notifyItemRemoved(position)
        fragment.recyclerView?.postDelayed(PostDelayedRefreshRunnable(fragment), 500)
    }
}
