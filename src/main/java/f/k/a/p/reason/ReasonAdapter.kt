/*
 * Shows a list of reason strings as rows, each a check icon and a text. Clicking a row that is not
 * selected clears every flag, marks that row, redraws the whole list and then passes its text to
 * the registered callback. Clicking the row that is already selected only passes its text on.
 */
package f.k.a.p.reason

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenlenex.hxxfapp.R

/**
 * note that: 原因列表Adapter，由Icon和文字显示TextView组成
 *
 */
class ReasonAdapter(val reasons: MutableList<SelectableReason>) :
    RecyclerView.Adapter<ReasonAdapter.ReasonViewHolder>() {

    /**
     * The selected flag is mutable so clicks can change the selection in place; because it is a
     * constructor property, data class equality includes it.
     */
    data class SelectableReason(
        val reason: String,
        private var selected: Boolean
    ) {
        var isSelected: Boolean
            get() = selected
            set(value) {
                selected = value
            }
    }

    class ReasonViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val icon: ImageView = rootView.findViewById(R.id.iv_checked)
        val content: TextView = rootView.findViewById(R.id.tv_content)
    }

    /**
     * Stays null until setOnReasonSelected is called; a null callback makes clicks change the
     * selection without reporting anything.
     */
    private var onItemClick : ((String) -> Unit)?= null

    fun setOnReasonSelected(onItemClick: ((String) -> Unit)?) {
        this.onItemClick = onItemClick
    }

    override fun getItemCount(): Int {
        return reasons.size
    }

    override fun onBindViewHolder(holder: ReasonViewHolder, position: Int) {
        val reason = reasons[position]
        holder.icon.setImageResource(
            if (reason.isSelected) R.drawable.list_reason_selected
            else R.drawable.shape_reason_unselected
        )
        holder.content.text = reason.reason
        holder.itemView.setOnClickListener {
            // Clicking the selected row again skips the reset and redraw but still reports the
            // text, so callers also see repeat picks.
            if(reason.isSelected) {
                this.onItemClick?.invoke(reason.reason)
                return@setOnClickListener
            }
            reasons.forEach {
                it.isSelected = false
            }
            // Example: with row 2 selected, clicking row 0 clears rows 0 to 2 and then sets row 0;
            // notifyDataSetChanged rebinds every row so both icons update.
            reasons[position].isSelected = true
            notifyDataSetChanged()
            onItemClick?.invoke(reason.reason)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): ReasonViewHolder {
        val rootView = LayoutInflater.from(
            parent.context
        ).inflate(
            R.layout.item_reason,
            parent,
            false
        )
        return ReasonViewHolder(rootView)
    }
}
