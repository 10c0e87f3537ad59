/*
 * Shows a list of guide pages in a RecyclerView, each row with an image, a description and a
 * confirm button that shows or hides according to its item's flag. Every bound button sends clicks
 * through onConfirmClicked to the one callback stored by setConfirmListener. Because the callback
 * is read only at click time, the listener can be set before or after binding. Clicks that happen
 * while no listener is set do nothing.
 */
package app.guide.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenlenex.hxxfapp.R

class GuideAdapter(val items:List<DataModel>) : RecyclerView.Adapter<GuideAdapter.GuideViewHolder>() {
    private var confirm:(()->Unit)? = null

    private fun onConfirmClicked(view: View){
        confirm?.invoke()
    }

    /**
     * 事件触发回调接口
     */
    fun setConfirmListener(listener:()->Unit){
        this.confirm = listener
    }
    override fun onBindViewHolder(holder: GuideViewHolder, position: Int) {
        val item: DataModel = items[position]
        holder.ivContent.setImageResource(item.guideImgId)
        holder.tvDescription.text = item.description
        // INVISIBLE rather than GONE keeps the button's space, so pages with and without a button
        // keep the same layout.
        holder.btnConfirm.visibility = if(item.showConfirmBtn) View.VISIBLE else View.INVISIBLE
        // The click listener is set again on every bind because recycled holders are reused for
        // other positions.
        holder.btnConfirm.setOnClickListener(this::onConfirmClicked)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GuideViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.page_guide,parent,false)
        return GuideViewHolder(itemView)
    }

    override fun getItemCount(): Int = items.size

    data class DataModel(
        val guideImgId:Int,
        val description:String,
        val showConfirmBtn:Boolean,
    )

    class GuideViewHolder constructor(rootView : View) : RecyclerView.ViewHolder(rootView) {

        val ivContent: ImageView = itemView.findViewById(R.id.iv_content)
        val tvDescription: TextView = itemView.findViewById(R.id.tv_description)
        val btnConfirm: Button = itemView.findViewById(R.id.btn_confirm)
    }
}
