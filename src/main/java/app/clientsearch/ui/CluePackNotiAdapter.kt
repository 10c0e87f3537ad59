/*
 * Lists clue pack notifications with title, content, creation time and a status label. Only items
 * whose status equals STATUS_AVAILABLE get an enabled claim label that reports the current
 * position. Consumed items show as claimed, and every other status as expired. status is mutable,
 * so a caller can change it and rebind the row.
 */
package app.clientsearch.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.CluePackNotificationResult
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 线索包通知列表: 待领取的通知点击"领取"回调其位置
 */
class CluePackNotiAdapter(private val items: List<Item>) : RecyclerView.Adapter<CluePackNotiAdapter.ViewHolder>() {

    class Item(val jobId: String, val title: String, val content: String, var status: Int, val createTime: Long)

    private var onItemClick: ((Int) -> Unit)? = null

    fun setOnItemClick(listener: ((Int) -> Unit)?) {
        onItemClick = listener
    }

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_clue_pack_noti, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.titleView.text = item.title
        holder.contentView.text = item.content
        holder.timeView.text = dateFormat.format(Date(item.createTime))
        // Any status other than the two known constants shows the expired label, including values
        // this adapter does not know.
        holder.statusView.text = when (item.status) {
            CluePackNotificationResult.STATUS_AVAILABLE -> "领取"
            CluePackNotificationResult.STATUS_CONSUME -> "已领取"
            else -> "已失效"
        }
        holder.statusView.isEnabled = item.status == CluePackNotificationResult.STATUS_AVAILABLE
        // The handler rechecks item.status when clicked rather than relying on the disabled label.
        // An item whose status changed after binding therefore no longer reports clicks.
        holder.statusView.setOnClickListener {
            if (item.status == CluePackNotificationResult.STATUS_AVAILABLE) onItemClick?.invoke(holder.adapterPosition)
        }
    }

    override fun getItemCount() = items.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.tv_title)
        val contentView: TextView = view.findViewById(R.id.tv_content)
        val timeView: TextView = view.findViewById(R.id.tv_time)
        val statusView: TextView = view.findViewById(R.id.tv_status)
    }
}
