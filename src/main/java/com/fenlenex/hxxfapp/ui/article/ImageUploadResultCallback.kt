/*
 * Applies an image upload result to the fragment's paragraph list on the main thread. When
 * isImgAdd is set, it clears the flag, inserts a new image paragraph after selectedPosition and
 * scrolls to it. Otherwise it replaces the image of the selected paragraph.
 */
package com.fenlenex.hxxfapp.ui.article

import com.fenlenex.hxxfapp.model.bean.ArticleParagraph
import com.fenlenex.hxxfapp.model.bean.MultiUploadResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ImageUploadResultCallback(private val fragment: ArticleEditFragment) : (MultiUploadResult) -> Unit {
    override fun invoke(uploadResult: MultiUploadResult) {
        GlobalScope.launch(Dispatchers.Main) {
            if (fragment.isImgAdd) {
                fragment.isImgAdd = false
                // 优先查找gif文件
                val gifUrl = uploadResult.data.find { it.endsWith(".gif", ignoreCase = true) }
                // A gif URL becomes the image, and the first other URL becomes its cover. For
                // example, [a.webp, b.gif] gives img b.gif and cover a.webp. Without a gif, only
                // the first URL is used.
                val paragraph = if (!gifUrl.isNullOrBlank()) {
                    val webp = uploadResult.data.firstOrNull { it != gifUrl }
                    ArticleParagraph(img = gifUrl, gifCoverImg = webp ?: "")
                } else {
                    ArticleParagraph(img = uploadResult.data[0])
                }
                // This is checked before the insert. With 5 items, lastIndex is 4, and a
                // selectedPosition of 3 puts the new item at 4, just before the last one. The list
                // then scrolls to the new end, index 5.
                val isLast = fragment.selectedPosition == fragment.paragraphs.lastIndex - 1
                fragment.paragraphs.add(fragment.selectedPosition + 1, paragraph)
                fragment.adapter?.notifyItemInserted(fragment.selectedPosition + 1)
                if (isLast) {
                    fragment.recyclerView?.scrollToPosition(fragment.paragraphs.lastIndex)
                } else {
                    fragment.recyclerView?.scrollToPosition(fragment.selectedPosition + 1)
                }
                fragment.loadingDialog?.dismiss()
                fragment.recyclerView?.postDelayed({ fragment.showLastDisplayPopup() }, 350)
            } else {
                fragment.paragraphs[fragment.selectedPosition].img = uploadResult.data[0]
                fragment.adapter?.notifyItemChanged(fragment.selectedPosition)
                fragment.loadingDialog?.dismiss()
            }
        }
    }
}
