/*
 * Holds one album row's data and fills a row view from it. FolderPopupWindow's adapter calls bind
 * for each shown row, passing appId so the app's own folder gets a fixed label.
 */
package com.fenlenex.libraries.videoedit.select.folder

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.fenlenex.libraries.videoedit.R

/**
 * 相册列表的一项:数据 [Item] 与其行视图的绑定
 */
object FolderEntry {

    /** 相册:名称(路径或"所有视频")、封面(首个视频)、视频数、是否当前选中 */
    data class Item(val name: String, val cover: Uri?, val count: Int, val isSelected: Boolean)

    /** 显示名:路径取最后一段,应用自身目录显示为"应用内视频" */
    fun displayName(item: Item, appId: String?): String {
        /**
         * Keeps the text after the last slash; with no slash lastIndexOf gives -1, so the whole
         * name stays, and "a/b/c" gives "c".
         */
        val name = item.name.substring(item.name.lastIndexOf('/') + 1)
        return if (name == appId) "应用内视频" else name
    }

    fun bind(row: View, item: Item, appId: String?) {
        val cover = row.findViewById<ImageView>(R.id.folder_cover)
        if (item.cover != null) {
            Glide.with(row.context).load(item.cover).centerCrop().into(cover)
        } else {
            // Rows are reused by the adapter, so a row without a cover is cleared instead of
            // keeping the previous album's image.
            cover.setImageDrawable(null)
        }
        row.findViewById<TextView>(R.id.folder_title).text = displayName(item, appId)
        row.findViewById<TextView>(R.id.folder_count).text = "${item.count}"
        // INVISIBLE keeps the marker's space in the row layout.
        row.findViewById<View>(R.id.folder_selected).visibility =
            if (item.isSelected) View.VISIBLE else View.INVISIBLE
    }
}
