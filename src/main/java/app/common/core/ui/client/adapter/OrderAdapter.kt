/*
 * Single-choice list of sort options. Each row shows its text, and a check icon that is visible
 * only when the item's isChecked is true. A tap reports the row position to the registered
 * listener. The adapter never changes isChecked itself, so the caller must update the items and
 * notify the adapter to move the check mark.
 */
package app.common.core.ui.client.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenlenex.hxxfapp.R

/**
 * 排序方式单选列表: 选中项显示勾选,点击回调其位置
 */
class OrderAdapter(private val items: List<OrderItem>) : RecyclerView.Adapter<OrderAdapter.ViewHolder>() {

    /**
     * isChecked is mutable so the caller can move the selection in place and then rebind the
     * affected rows.
     */
    data class OrderItem(val text: String, var isChecked: Boolean = false)

    private var onItemClickListener: ((Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_order, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.textView.text = item.text
        holder.textView.isSelected = item.isChecked
        // INVISIBLE rather than GONE keeps the icon's space, so the text does not shift when the
        // selection moves.
        holder.checkedView.visibility = if (item.isChecked) View.VISIBLE else View.INVISIBLE
        // The position is read when the click happens, not at bind time, so it reflects inserts
        // and moves since binding; it is NO_POSITION (-1) if the row is being removed.
        holder.itemView.setOnClickListener { onItemClickListener?.invoke(holder.adapterPosition) }
    }

    override fun getItemCount() = items.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.tv_order)
        val checkedView: ImageView = view.findViewById(R.id.iv_checked)
    }
}
