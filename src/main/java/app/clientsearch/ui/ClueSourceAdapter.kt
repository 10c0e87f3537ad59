/*
 * Displays a list of client channel sources as a vertical timeline in a RecyclerView, one row per
 * list entry. Binding a row sets its formatted time, an optional title and an optional keyword
 * line, and hides the title or keyword view when its data is blank. A click on a row passes that
 * row's position to the single listener registered through setOnItemClickListener.
 */
package app.clientsearch.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.ClientExtra

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ClueSourceAdapter(
    private val sources: List<ClientExtra.ClientChannelSource>
) : RecyclerView.Adapter<ClueSourceAdapter.ViewHolder>() {

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    /**
     * Holds at most one listener; while it is null, row clicks do nothing.
     */
    private var itemClickListener: ((Int) -> Unit)? = null
    fun setOnItemClickListener(l: ((Int) -> Unit)?) {
        itemClickListener = l
    }

    private fun notifyItemClick(position: Int, view: View) {
        itemClickListener?.invoke(position)
    }

    class ViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val titleView: TextView = rootView.findViewById(R.id.tv_title)
        private val keywordView: TextView = rootView.findViewById(R.id.tv_keyword)
        private val timeView: TextView = rootView.findViewById(R.id.tv_time)
        private val timelineView: View = rootView.findViewById(R.id.v_timeline)
        fun getKeywordView(): TextView {
            return this.keywordView
        }

        fun getTimeView(): TextView {
            return this.timeView
        }

        fun getTitleView(): TextView {
            return this.titleView
        }

        fun getTimelineView(): View {
            return this.timelineView
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_clue_source, viewGroup, false)
        )
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
        val source = sources[i]
        // The Date constructor reads view_tile as milliseconds since the epoch, and dateFormat
        // renders it in the device's default locale.
        viewHolder.getTimeView().text = dateFormat.format(Date(source.view_tile))
        val name = source.name
        // The timeline connector is hidden on the last item
        if (i != getItemCount() - 1) {
            viewHolder.getTimelineView().visibility = View.VISIBLE
        } else {
            viewHolder.getTimelineView().visibility = View.GONE
        }
        // The text is cleared as well as hidden so that a recycled holder does not keep the title
        // from an earlier row.
        if (name.isNullOrBlank()) {
            viewHolder.getTitleView().visibility = View.GONE
            viewHolder.getTitleView().text = ""
        } else {
            viewHolder.getTitleView().visibility = View.VISIBLE
            viewHolder.getTitleView().text = source.name
        }
        val keywords = source.keywords
        // The empty check must come before the join, because reduce throws on an empty list.
        if (keywords.isNullOrEmpty()) {
            viewHolder.getKeywordView().visibility = View.GONE
            viewHolder.getKeywordView().text = ""
        } else {
            viewHolder.getKeywordView().visibility = View.VISIBLE
            // The keywords are joined with the 、 separator: for example, [a, b, c] becomes a、b、c
            // after the fixed label.
            viewHolder.getKeywordView().text = "关键词：" + keywords.reduce { acc, s -> "$acc、$s" }
        }
        // The lambda captures the position at bind time, so the reported position can be stale if
        // items move without being rebound.
        viewHolder.itemView.setOnClickListener { v -> notifyItemClick(i, v) }
    }

    override fun getItemCount(): Int {
        return this.sources.size
    }
}
