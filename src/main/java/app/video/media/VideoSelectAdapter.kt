/*
 * Adapts a list of VideoFileInfo into square thumbnail tiles that show each video's duration.
 * setData fills the list, and in record mode it puts the placeholder VideoFileInfo.empty at
 * position 0, which getView draws as a record button instead of a video. Every tap goes to one
 * listener as (isRecord, uri, path). The record tile sends true with Uri.EMPTY and a null path,
 * and any other tile sends false with that item's uri and pathString. getView reuses recycled rows
 * through a ViewHolder stored in the view's tag and loads images with Glide.
 */
package app.video.media

import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.video.R
import com.bumptech.glide.Glide

internal class VideoSelectAdapter : BaseAdapter() {
    private val items: MutableList<VideoFileInfo> = ArrayList()
    /**
     * Set by setData; when true, items[0] is the record placeholder rather than a real video, and
     * getView relies on that.
     */
    private var isRecord = false
    /**
     * Arguments are: whether the record tile was tapped, the chosen video's uri, and its file
     * path, which may be null.
     */
    private var onSelectListener: ((Boolean, Uri, String?) -> Unit)? = null
    private fun onRecordClicked(v: View) {
        Log.d(TAG, "setOnClickListener ")
        onSelectListener?.invoke(true, Uri.EMPTY, null)
    }

    private fun onVideoClicked(data: VideoFileInfo, v: View) {
        onSelectListener?.invoke(false, data.uri, data.pathString)
    }

    private fun onPreviewClicked(data: VideoFileInfo, v: View) {
        onSelectListener?.invoke(false, data.uri, data.pathString)
    }

    /**
     * Copies the list into items, so later changes to the caller's list are not seen; in record
     * mode the count becomes list size plus one.
     */
    fun setData(list: List<VideoFileInfo>, isRecord: Boolean) {
        Log.d(TAG, "setDatas list: $list")
        items.clear()
        items.addAll(list)
        this.isRecord = isRecord
        if (isRecord) {
            items.add(0, VideoFileInfo.empty)
        }
    }

    fun setOnSelectListener(listener: ((Boolean, Uri, String?) -> Unit)?) {
        onSelectListener = listener
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    /**
     * Ids are just positions, so they change whenever the data is replaced.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        // Inflates and tags a new holder only when no recycled view is offered; otherwise the
        // holder is read back from the tag.
        if (convertView == null) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_video_select, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        val layoutParams = holder.thumbnail.layoutParams
        // Each tile is a square one third of the screen width, e.g. 1080 px wide gives 360 x 360.
        val size = view.resources.displayMetrics.widthPixels / 3
        layoutParams.width = size
        layoutParams.height = size
        if (holder.thumbnail.layoutParams == null) {
            view.layoutParams = layoutParams
        }
        // Reset on every bind because a recycled view may come from the record tile, which hid
        // this layout.
        holder.bottomLayout.visibility = View.VISIBLE
        if (isRecord) {
            if (position == 0) {
                Log.d(TAG, "isRecord position = 0")
                Glide.with(view.context)
                    .load(parent.resources.getDrawable(R.drawable.ic_video_record))
                    .centerInside()
                    .override(size, size)
                    .into(holder.thumbnail)
                // The record tile shows no duration bar and no text, so that stale values from a
                // reused row do not appear.
                holder.bottomLayout.visibility = View.INVISIBLE
                holder.durationText.text = ""
                // Click listeners are replaced on every bind so a reused view never reports the
                // item it showed before.
                holder.thumbnail.setOnClickListener { onRecordClicked(it) }
                return view
            }
            val data = items[position]
            Glide.with(view.context)
                .load(data.uri)
                .centerCrop()
                .override(size, size)
                .into(holder.thumbnail)
            // Stored durations are milliseconds, while formatDuration takes seconds; e.g. 95000
            // becomes 95, which shows as "01:35".
            holder.durationText.text = VideoUtil.formatDuration(data.duration / 1000)
            holder.thumbnail.setOnClickListener { onVideoClicked(data, it) }
        } else {
            val data = items[position]
            Glide.with(view.context).load(data.uri).centerCrop()
                .override(size, size).into(holder.thumbnail)
            holder.durationText.text = VideoUtil.formatDuration(data.duration / 1000)
            // Outside record mode the tap sends the same payload as onVideoClicked, routed through
            // onPreviewClicked.
            holder.thumbnail.setOnClickListener { onPreviewClicked(data, it) }
        }
        return view
    }

    internal class ViewHolder(rootView: View) {
        val bottomLayout: RelativeLayout = rootView.findViewById(R.id.rl_bottom)
        val thumbnail: ImageView = rootView.findViewById(R.id.iv_video)
        val durationText: TextView = rootView.findViewById(R.id.tv_duration)
    }

    companion object {
        private const val TAG = "VideoSelectAda"
    }
}
