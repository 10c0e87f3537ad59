/*
 * Lists collected lead records, showing time, page title, channel, preferred contact time and the
 * form fields as "name：value" lines. Each row has three buttons: transfer, view and call. Each
 * reports the row position through its own optional callback. The transfer and view buttons depend
 * on the record's isTransformed and customerId. Since the adapter only reads these at bind time,
 * the caller must mutate the DataModel and then notify the adapter for the buttons to change.
 */
package app.keep.info

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.KeepInfoResult
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 留资信息列表: 时间、页面标题、渠道、表单内容,以及 转办 / 查看 / 拨打
 */
class KeepInfoAdapter(private val list: List<DataModel>) : RecyclerView.Adapter<KeepInfoAdapter.ViewHolder>() {

    /**
     * The formatter is fixed to Locale.CHINA rather than the device locale, so times read the same
     * on every device.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

    private var transformClickListener: ((Int) -> Unit)? = null
    private var viewClickListener: ((Int) -> Unit)? = null
    private var callClickListener: ((Int) -> Unit)? = null

    /**
     * Passing null removes the callback; clicks then do nothing.
     */
    fun setTransformClickListener(listener: ((Int) -> Unit)?) {
        transformClickListener = listener
    }

    fun setViewClickListener(listener: ((Int) -> Unit)?) {
        viewClickListener = listener
    }

    fun setCallClickListener(listener: ((Int) -> Unit)?) {
        callClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_keep_info, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.timeView.text = dateFormat.format(Date(item.time))
        holder.titleView.text = item.title
        holder.channelView.text = "来源：${item.pageChannelPath}"
        holder.bestTimeView.text = "方便联系时间：${item.bestTime}"
        // An empty formInfo list gives an empty text.
        holder.formInfoView.text = item.formInfo.joinToString("\n") { "${it.fieldName}：${it.fieldValue}" }
        // 已转办的不能再转办,可查看客户
        holder.transformButton.isEnabled = !item.isTransformed
        holder.transformButton.text = if (item.isTransformed) "已转办" else "转办"
        // The view button appears only after transfer and only if a non-blank customer id came
        // back, for example isTransformed = true with customerId = "" hides it.
        holder.viewButton.visibility = if (item.isTransformed && !item.customerId.isNullOrBlank()) View.VISIBLE else View.GONE
        // bindingAdapterPosition is read at click time, so it follows moves since binding and is
        // NO_POSITION (-1) for a row being removed; callbacks receive it unchecked.
        holder.transformButton.setOnClickListener { transformClickListener?.invoke(holder.bindingAdapterPosition) }
        holder.viewButton.setOnClickListener { viewClickListener?.invoke(holder.bindingAdapterPosition) }
        // Calling is always available, regardless of transfer state.
        holder.callButton.setOnClickListener { callClickListener?.invoke(holder.bindingAdapterPosition) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val timeView: TextView = itemView.findViewById(R.id.tv_time)
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val channelView: TextView = itemView.findViewById(R.id.tv_channel)
        val bestTimeView: TextView = itemView.findViewById(R.id.tv_best_time)
        val formInfoView: TextView = itemView.findViewById(R.id.tv_form_info)
        val transformButton: Button = itemView.findViewById(R.id.btn_transform)
        val viewButton: Button = itemView.findViewById(R.id.btn_view)
        val callButton: Button = itemView.findViewById(R.id.btn_call)
    }

    /**
     * 一条留资
     *
     * @param isTransformed 是否已转办(转办返回后置为 true)
     * @param customerId    转办后的客户 id
     */
    data class DataModel(
        val time: Long,
        val title: String,
        val id: String,
        val bestTime: String,
        val pageChannelPath: String,
        val formInfo: List<KeepInfoResult.Content>,
        var isTransformed: Boolean,
        val phone: String,
        var customerId: String?
    )
}
