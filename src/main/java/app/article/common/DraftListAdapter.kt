/*
 * Shows article drafts in a RecyclerView, each row with a cover or placeholder, a title, a
 * formatted creation time, and confirm and delete buttons. Rows are bound from the list given at
 * construction. Button taps are reported by adapter position to callbacks set through the two
 * setters. Each tap reads the current listener, so a callback can be set or cleared at any time.
 */
package app.article.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.ArticleDraftRecord
import com.shehuan.niv.NiceImageView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DraftListAdapter(private val mList: List<ArticleDraftRecord>) : RecyclerView.Adapter<DraftListAdapter.DraftViewHolder>() {

    /**
     * Shared by every bind. createTime is passed to Date, so it is read as epoch milliseconds, and
     * it is shown to the minute in the device's default locale.
     */
    private val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    private var confirmListener: ((position: Int) -> Unit)? = null
    private var deleteListener: ((position: Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DraftViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_article_draft, parent, false)
        return DraftViewHolder(view)
    }

    override fun onBindViewHolder(holder: DraftViewHolder, position: Int) {
        val item = mList[position]
        // 封面
        if(item.coverImg.isNullOrBlank()) {
            holder.placeholderText.visibility = View.VISIBLE
            holder.cover.setImageResource(R.color.picture_color_f2)
        }else {
            Glide.with(holder.cover)
                    .load(item.coverImg)
                    .placeholder(R.drawable.ic_img_default)
                    .error(R.drawable.ic_img_default)
                    .into(holder.cover)
            holder.placeholderText.visibility = View.GONE
        }
        // 标题
        holder.titleText.text = if(item.title.isNullOrBlank()) "[无标题]" else item.title
        // 时间
        holder.timeText.text = formatter.format(Date(item.createTime))
        // The lambda captures the bound position and looks up the listener only at tap time, so a
        // null listener makes the tap do nothing.
        holder.confirmButton.setOnClickListener { confirmListener?.invoke(position) }
        holder.deleteButton.setOnClickListener { deleteListener?.invoke(position) }
    }

    override fun getItemCount() = mList.size

    fun setConfirmListener(l: ((position: Int) -> Unit)?) {
        this.confirmListener = l
    }

    fun setDeleteListener(l: ((position: Int) -> Unit)?) {
        this.deleteListener = l
    }

    class DraftViewHolder(rootView: View): RecyclerView.ViewHolder(rootView) {
        val cover: NiceImageView = rootView.findViewById(R.id.niv_cover)
        val placeholderText: TextView = rootView.findViewById(R.id.tv_no_cover)
        val timeText: TextView = rootView.findViewById(R.id.tv_time)
        val titleText: TextView = rootView.findViewById(R.id.tv_title)
        val deleteButton: Button = rootView.findViewById(R.id.btn_delete)
        val confirmButton: Button = rootView.findViewById(R.id.btn_confirm)
    }
}
