/*
 * Shows a read-only grid or list of photos, loading the Uri half of each pair with Glide; the
 * String half is not read here. Tapping a photo passes the holder's current position and the
 * tapped view to the listener from setOnPhotoClick, if one is set.
 */
package app.businesscard.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fenlenex.hxxfapp.R

/**
 * 名片总览中的照片(只读): 点击回调位置与图片控件
 */
class CardPhotoAdapter(private val photos: List<Pair<String, Uri>>) :
    RecyclerView.Adapter<CardPhotoAdapter.PhotoViewHolder>() {

    private var onPhotoClick: ((Int, View) -> Unit)? = null

    fun setOnPhotoClick(listener: (Int, View) -> Unit) {
        onPhotoClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder =
        PhotoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_card_photo, parent, false))

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        Glide.with(holder.photo).load(photos[position].second).into(holder.photo)
        // adapterPosition is read at click time instead of capturing position, so the reported
        // index follows later moves. It can be NO_POSITION if the item has been removed.
        holder.photo.setOnClickListener { onPhotoClick?.invoke(holder.adapterPosition, it) }
    }

    override fun getItemCount() = photos.size

    class PhotoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val photo: ImageView = view.findViewById(R.id.iv_photo)
    }
}
