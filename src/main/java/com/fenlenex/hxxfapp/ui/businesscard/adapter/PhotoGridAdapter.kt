/*
 * RecyclerView adapter for a photo grid backed by a caller-owned list of (source, Uri) pairs. The
 * caller adds and removes entries and notifies. This adapter only reads the list, apart from
 * swapping entries in moveItem. An entry whose Uri is Uri.EMPTY is drawn as the add button rather
 * than a photo. Clicks are forwarded through three optional listeners set by the caller.
 */
package com.fenlenex.hxxfapp.ui.businesscard.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fenlenex.hxxfapp.R
import java.util.Collections

/**
 * 图片网格: 已选图片 (来源, Uri),末尾的 ("", Uri.EMPTY) 为添加按钮
 */
class PhotoGridAdapter(private val photos: MutableList<Pair<String, Uri>>) :
    RecyclerView.Adapter<PhotoGridAdapter.PhotoViewHolder>() {

    private var onAdd: (() -> Unit)? = null
    private var onItemClick: ((Int, ImageView) -> Unit)? = null
    private var onRemove: ((Int) -> Unit)? = null

    fun setOnAddListener(listener: () -> Unit) {
        onAdd = listener
    }

    fun setOnItemClickListener(listener: (Int, ImageView) -> Unit) {
        onItemClick = listener
    }

    fun setOnRemoveListener(listener: (Int) -> Unit) {
        onRemove = listener
    }

    /**
     * The Uri alone marks the add cell, so ("", Uri.EMPTY) at the end of the list renders as the
     * add button whatever its first value.
     */
    fun isAddItem(position: Int): Boolean = photos[position].second == Uri.EMPTY

    /**
     * Swaps the two entries in the shared list and reports a single move to RecyclerView.
     */
    fun moveItem(from: Int, to: Int) {
        Collections.swap(photos, from, to)
        notifyItemMoved(from, to)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder =
        PhotoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_photo_grid, parent, false))

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        // The add cell hides the remove button and sends clicks to onAdd.
        if (isAddItem(position)) {
            holder.photo.setImageResource(R.drawable.ic_photo_add)
            holder.remove.visibility = View.GONE
            holder.photo.setOnClickListener { onAdd?.invoke() }
        } else {
            Glide.with(holder.photo).load(photos[position].second).into(holder.photo)
            holder.remove.visibility = View.VISIBLE
            // adapterPosition is read at click time, so it reflects any moves or removals made
            // after binding.
            holder.photo.setOnClickListener { onItemClick?.invoke(holder.adapterPosition, holder.photo) }
            holder.remove.setOnClickListener { onRemove?.invoke(holder.adapterPosition) }
        }
    }

    override fun getItemCount() = photos.size

    class PhotoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val photo: ImageView = view.findViewById(R.id.iv_photo)
        val remove: ImageView = view.findViewById(R.id.iv_remove)
    }
}
