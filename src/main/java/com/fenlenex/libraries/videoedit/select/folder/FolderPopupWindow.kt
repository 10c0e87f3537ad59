/*
 * A focusable popup listing albums in a ListView that reports the tapped one. setFolders replaces
 * the list and the appId used for display names, then refreshes the adapter. A click dismisses the
 * popup first and then passes the position and the album's raw name, not its display name, to the
 * listener.
 */
package com.fenlenex.libraries.videoedit.select.folder

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.PopupWindow
import com.fenlenex.libraries.videoedit.R

/**
 * 视频相册选择弹窗
 */
class FolderPopupWindow(activity: Activity) : PopupWindow(
    LayoutInflater.from(activity).inflate(R.layout.popup_video_folder, null),
    ViewGroup.LayoutParams.MATCH_PARENT,
    ViewGroup.LayoutParams.WRAP_CONTENT,
    true
) {
    /**
     * The adapter reads this list; setFolders copies the caller's items into it instead of keeping
     * the caller's list.
     */
    private val folders = ArrayList<FolderEntry.Item>()
    private var appId: String? = null
    private var onFolderSelect: ((Int, String) -> Unit)? = null

    private val adapter = object : BaseAdapter() {
        override fun getCount() = folders.size
        override fun getItem(position: Int) = folders[position]
        override fun getItemId(position: Int) = position.toLong()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses the row the ListView offers; bind then rewrites its cover, title, count and
            // marker.
            val row = convertView
                ?: LayoutInflater.from(parent.context).inflate(R.layout.item_video_folder, parent, false)
            FolderEntry.bind(row, folders[position], appId)
            return row
        }
    }

    init {
        setBackgroundDrawable(ColorDrawable(0xFFFFFFFF.toInt()))
        contentView.findViewById<ListView>(R.id.folder_list).apply {
            adapter = this@FolderPopupWindow.adapter
            setOnItemClickListener { _, _, position, _ ->
                dismiss()
                onFolderSelect?.invoke(position, folders[position].name)
            }
        }
    }

    fun setFolders(items: List<FolderEntry.Item>, appId: String?) {
        this.appId = appId
        folders.clear()
        folders.addAll(items)
        // Without this call the ListView keeps the old rows and may ask for positions past the new
        // list's end.
        adapter.notifyDataSetChanged()
    }

    fun setOnFolderSelectListener(listener: (position: Int, folderName: String) -> Unit) {
        onFolderSelect = listener
    }
}
