/*
 * Displays thumbnails from an in-memory bitmap list. addBitmap appends to the list and triggers a
 * rebind, getItemCount reports the list size, and onBindViewHolder sets the bitmap at each
 * position on the holder's image view.
 */
package app.ui.thumbnail

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.fenlenex.hxxfapp.R

/**
 * 썸네일 어댑터
 */
class ThumbnailAdapter(private val context: Context) : RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    /**
     * Kept in insertion order, so an adapter position maps directly to a list index.
     */
    private val bitmaps = mutableListOf<Bitmap>()

    override fun onBindViewHolder(holder: ThumbnailViewHolder, position: Int) {
        holder.thumbView.setImageBitmap(bitmaps[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailViewHolder {
        val itemView = inflater.inflate(R.layout.video_thumb, parent, false)
        return ThumbnailViewHolder(itemView)
    }

    override fun getItemCount(): Int = bitmaps.size

    /**
     * 아이템 추가 및 업데이트
     */
    fun addBitmap(bitmap: Bitmap) {
        bitmaps.add(bitmap)
        // Signals a full data change rather than a single insertion, so every visible item
        // rebinds.
        notifyDataSetChanged()
    }

    /**
     * 썸네일 뷰 홀더
     */
    class ThumbnailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var thumbView: ImageView = itemView.findViewById(R.id.thumb)

        init {
            // 썸네일 폭은 화면 폭의 1/10
            val params = thumbView.layoutParams as LinearLayout.LayoutParams
            // Integer division, e.g. a 1080-pixel-wide screen gives 108-pixel thumbnails; the cast
            // above throws unless the thumb's layout params are LinearLayout params.
            params.width = itemView.resources.displayMetrics.widthPixels / 10
            thumbView.layoutParams = params
        }
    }
}
