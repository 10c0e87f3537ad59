/*
 * Scroll listener that only passes scroll state changes on to the base OnScrollListener and adds
 * no behaviour.
 */
package com.fenlenex.hxxfapp.ui.chat

import androidx.recyclerview.widget.RecyclerView

class RecyclerScrollListener : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
    }
}
