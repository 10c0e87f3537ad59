/*
 * Grid of filter options in which an option's isSelected flag drives the text view's selected
 * state, so a state-list background or colour can render it. Taps report the position to the
 * listener set through setOnItemClick. The adapter never toggles isSelected itself; the caller
 * updates the item and notifies the adapter.
 */
package app.core.common.ui.client.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenlenex.hxxfapp.R

/**
 * 筛选项网格: 每项可选中/取消,点击回调其位置
 */
class FilterAdapter(private val items: List<Item>) : RecyclerView.Adapter<FilterAdapter.ViewHolder>() {

    class Item(val text: String, var isSelected: Boolean = false)

    private var onItemClick: ((Int) -> Unit)? = null

    fun setOnItemClick(listener: (Int) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_filter_option, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.textView.text = item.text
        holder.textView.isSelected = item.isSelected
        // The click is attached to the text view, not to itemView, so only taps on the option
        // itself are reported; the position is resolved at click time.
        holder.textView.setOnClickListener { onItemClick?.invoke(holder.adapterPosition) }
    }

    override fun getItemCount() = items.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.tv_option)
    }
}
