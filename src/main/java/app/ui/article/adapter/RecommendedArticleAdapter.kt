/*
 * Lists recommended-article messages with title, content and time. A red dot shows while a message
 * is unread. A tap reports the row position to one optional callback. ArticleModel is immutable,
 * so marking a message read means replacing the item in the list the caller owns and notifying the
 * adapter.
 */
package app.ui.article.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenlenex.hxxfapp.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 推荐文章消息列表:未读消息带红点
 */
class RecommendedArticleAdapter(private val mList: List<ArticleModel>) :
    RecyclerView.Adapter<RecommendedArticleAdapter.MessageViewHolder>() {

    /**
     * The formatter uses the device's default locale and is shared by all binds on the main
     * thread; timeMillis is epoch milliseconds.
     */
    private val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    private var onItemClick: ((Int) -> Unit)? = null

    data class ArticleModel(
        val id: String,
        val objectId: String,
        val title: String,
        val content: String,
        val hadRead: Boolean,
        val timeMillis: Long
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recommended_article, parent, false)
        return MessageViewHolder(view)
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val item = mList[position]
        holder.titleText.text = item.title
        holder.contentText.text = item.content
        holder.timeText.text = formatter.format(Date(item.timeMillis))
        // GONE removes the dot's space for read messages.
        holder.unreadDot.visibility = if (item.hadRead) View.GONE else View.VISIBLE
        // The position is resolved at click time and can be NO_POSITION (-1) for a removed row.
        holder.itemView.setOnClickListener { onItemClick?.invoke(holder.adapterPosition) }
    }

    override fun getItemCount() = mList.size

    fun setOnItemClickListener(listener: ((Int) -> Unit)?) {
        onItemClick = listener
    }

    class MessageViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val titleText: TextView = rootView.findViewById(R.id.tv_title)
        val contentText: TextView = rootView.findViewById(R.id.tv_content)
        val timeText: TextView = rootView.findViewById(R.id.tv_time)
        val unreadDot: View = rootView.findViewById(R.id.v_unread)
    }
}
