/*
 * LinearLayoutManager whose canScrollVertically returns false, so its RecyclerView never scrolls
 * vertically itself.
 */
package com.fenlenex.hxxfapp.ui.article

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class ArticlePageFragmentRecordPageFragmentOnViewCreatedClosure(context: Context) : LinearLayoutManager(context) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}
