/*
 * Binds client search results to list rows. Each row shows an avatar through Glide, with a default
 * image while loading and on error, the name, phone, level, a line of status tags and an optional
 * follow-up line. Row taps and the call icon report the holder's current position to separate
 * listeners. The adapter only reads its list and never changes it.
 */
package app.clientsearch.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.ClientSearchResult
import com.shehuan.niv.NiceImageView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 客户搜索结果: 点击条目回调其位置,点击电话图标回调拨号
 */
class ClientSearchAdapter(private val clients: List<ClientSearchDetails>) :
    RecyclerView.Adapter<ClientSearchAdapter.ViewHolder>() {

    /**
     * This row model also carries clientId, createTime, clientSource, sex and tagNames, which this
     * adapter does not show.
     */
    data class ClientSearchDetails(
        val clientId: Long,
        val headImg: String?,
        val customerLevel: String,
        val createTime: Long,
        val connect: Boolean,
        val clientSource: Int?,
        val clientPhone: String,
        val age: Int?,
        val clientName: String,
        val wx: Boolean,
        val sex: Int?,
        val isDeal: Boolean,
        val followTime: Long,
        val tracksBrief: String?,
        val tagNames: MutableList<ClientSearchResult.ClientChannelSource>
    )

    private var itemClickListener: ((Int) -> Unit)? = null
    private var callClickListener: ((Int) -> Unit)? = null

    /**
     * Formats follow-up timestamps as year-month-day hour:minute in the device locale and default
     * time zone.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    fun setItemClickListener(listener: (Int) -> Unit) {
        itemClickListener = listener
    }

    fun setCallClickListener(listener: (Int) -> Unit) {
        callClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_client_search, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val client = clients[position]
        Glide.with(holder.headerView).load(client.headImg)
            .placeholder(R.drawable.ic_header_default).error(R.drawable.ic_header_default).into(holder.headerView)
        // A blank name, including one of whitespace only, shows the anonymous-client placeholder.
        holder.nameView.text = client.clientName.ifBlank { "匿名客户" }
        holder.phoneView.text = client.clientPhone
        holder.levelView.text = client.customerLevel
        // listOfNotNull drops the age part when age is null or negative, and the deal part when
        // the client has not dealt. The wx and connect parts always appear, so a client aged 30
        // who is on wx, not connected and with no deal shows three parts joined by " | ".
        holder.tagsView.text = listOfNotNull(
            client.age?.takeIf { it >= 0 }?.let { "${it}岁" },
            if (client.wx) "已加微信" else "未加微信",
            if (client.connect) "已接通" else "未接通",
            if (client.isDeal) "已成交" else null
        ).joinToString(" | ")
        // The follow-up line is hidden for a null or blank brief; otherwise followTime, read as
        // epoch milliseconds, is put before the brief. Both branches set visibility because a
        // recycled row keeps its previous state.
        if (client.tracksBrief.isNullOrBlank()) {
            holder.followView.visibility = View.GONE
        } else {
            holder.followView.visibility = View.VISIBLE
            holder.followView.text = "${dateFormat.format(Date(client.followTime))} ${client.tracksBrief}"
        }
        // Listeners are reattached on every bind and read adapterPosition at click time, so the
        // reported index stays current after moves.
        holder.itemView.setOnClickListener { itemClickListener?.invoke(holder.adapterPosition) }
        holder.callView.setOnClickListener { callClickListener?.invoke(holder.adapterPosition) }
    }

    override fun getItemCount() = clients.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val headerView: NiceImageView = view.findViewById(R.id.niv_header)
        val nameView: TextView = view.findViewById(R.id.tv_name)
        val phoneView: TextView = view.findViewById(R.id.tv_phone)
        val levelView: TextView = view.findViewById(R.id.tv_level)
        val tagsView: TextView = view.findViewById(R.id.tv_tags)
        val followView: TextView = view.findViewById(R.id.tv_follow)
        val callView: ImageView = view.findViewById(R.id.iv_call)
    }
}
