/*
 * Shows clue packs with title, clue count, creation time and expiry time. Each row has a status
 * label whose text and enabled state come from the item's status. Only packs with
 * CluePackResult.STATUS_AVAILABLE report their position through onItemClickListener when the label
 * is tapped. Both timestamps are epoch milliseconds, formatted in the device's default locale.
 */
package app.core.common.ui.client.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.CluePackResult
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 线索包列表: 可领取的线索包点击"领取"回调其位置
 */
class CluePackAdapter(private val items: List<Item>) : RecyclerView.Adapter<CluePackAdapter.ViewHolder>() {

    /**
     * status is var so the caller can mark a pack as claimed after a successful claim; the click
     * check below reads it at tap time.
     */
    class Item(
        val id: String,
        val title: String,
        val count: Int,
        val expireTime: Long,
        var status: Int,
        val createTime: Long
    )

    var onItemClickListener: ((Int) -> Unit)? = null

    /**
     * One formatter per adapter is shared by all binds; SimpleDateFormat is not thread-safe, which
     * is fine here because binding runs on the main thread.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_clue_pack, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.titleView.text = item.title
        holder.countView.text = "${item.count}条线索"
        holder.timeView.text = dateFormat.format(Date(item.createTime))
        holder.expireView.text = "有效期至 ${dateFormat.format(Date(item.expireTime))}"
        // Any status other than available or consumed, including unknown codes, falls through to
        // the third label.
        holder.statusView.text = when (item.status) {
            CluePackResult.STATUS_AVAILABLE -> "领取"
            CluePackResult.STATUS_CONSUME -> "已领取"
            else -> "已失效"
        }
        holder.statusView.isEnabled = item.status == CluePackResult.STATUS_AVAILABLE
        // The listener is set on every bind, but the status is checked again inside it. The lambda
        // captures the same Item object, so a status changed after binding blocks the callback
        // even before the row is rebound.
        holder.statusView.setOnClickListener {
            if (item.status == CluePackResult.STATUS_AVAILABLE) onItemClickListener?.invoke(holder.adapterPosition)
        }
    }

    override fun getItemCount() = items.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.tv_title)
        val countView: TextView = view.findViewById(R.id.tv_count)
        val timeView: TextView = view.findViewById(R.id.tv_time)
        val expireView: TextView = view.findViewById(R.id.tv_expire)
        val statusView: TextView = view.findViewById(R.id.tv_status)
    }
}
