/*
 * Shows chat messages in a RecyclerView, picking one of two row layouts by whether each message is
 * the user's own. getItemViewType turns isSelf into 0 or 1, and onCreateViewHolder inflates the
 * layout for that number. onBindViewHolder then fills the shared time label and avatar, and sets
 * the send and read indicators only on self rows. The list is kept by reference and read by index,
 * so changes to it or to the mutable message fields need an adapter notify call before they are
 * redrawn.
 */
package chat.message.adapter

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.util.ChineseDateFormat
import com.bumptech.glide.Glide
import com.fenlenex.hxxfapp.R
import com.shehuan.niv.NiceImageView
import java.util.Date
import kotlin.math.abs

/**
 * 描述：IM消息适配器
 *
 */
class ImMessageAdapter(private val messages: List<ImMessage>) :
    RecyclerView.Adapter<ImMessageAdapter.MessageViewHolder>() {

    /**
     * Created on the first bind that shows a time label, then reused for every later row.
     */
    private val dateFormat by lazy { ChineseDateFormat() }

    /**
     * These numbers must match getItemViewType. Type 0 inflates the self layout, type 1 the other
     * layout, and any other value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        return when (viewType) {
            // TYPE_SELF
            0 -> SelfViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_im_txt_self, parent, false)
            )
            // TYPE_OTHER
            1 -> OtherViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_im_txt_other, parent, false)
            )
            else -> throw IllegalArgumentException("Unsupported view type: $viewType")
        }
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    /**
     * isSelf true gives 0 and false gives 1, matching the branches in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        // 如果消息属于自己，返回 TYPE_SELF，否则返回 TYPE_OTHER
        return when (messages[position].isSelf) {
            true -> 0
            else -> 1
        }
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val message = messages[position]
        // 当前消息接收时间与前一条消息的时间相差超过5分钟，则显示时间文本
        val showTime = abs(message.currTime - message.preTime) >= 5 * 60 * 1000
        holder.timeView.run {
            // The gap counts in either direction, with a threshold of 300000 ms. For example,
            // currTime 1000000 and preTime 650000 differ by 350000, so the label shows; a 200000
            // gap hides it.
            if (showTime) {
                visibility = View.VISIBLE
                this.text = dateFormat.format(Date(message.currTime))
            } else {
                // GONE removes the label's space. Setting visibility on every bind also clears a
                // label left visible by a recycled row.
                visibility = View.GONE
            }
        }
        // 加载头像
        message.headerUrl?.takeUnless { it.isBlank() }?.let { headerUrl ->
            Glide.with(holder.headerView).load(headerUrl)
                .placeholder(R.drawable.ic_header_default)
                .error(R.drawable.ic_header_default)
                .into(holder.headerView)
        } ?: holder.headerView.setImageResource(R.drawable.ic_header_default)
        // 加载消息内容
        val contentView = when (holder) {
            is SelfViewHolder -> {
                // Each branch sets the visibility of both indicator views, because a recycled
                // holder may still show the previous message's state.
                when(message.sendState) {
                    // SEND_STATE_SENDING
                    0 -> {
                        holder.readStateView.visibility = View.INVISIBLE
                        holder.sendStateView.visibility = View.VISIBLE
                        // The sending indicator is loaded as an animated GIF, while the fail icon
                        // below is a static image.
                        Glide.with(holder.sendStateView).asGif().load(R.raw.loading)
                            .into(holder.sendStateView)
                    }
                    // SEND_STATE_FAIL
                    2 -> {
                        holder.readStateView.visibility = View.INVISIBLE
                        holder.sendStateView.visibility = View.VISIBLE
                        Glide.with(holder.sendStateView).load(R.mipmap.ic_send_fail)
                            .into(holder.sendStateView)
                    }
                    // SEND_STATE_SUCCEEDED
                    else -> {
                        // State 1, and any value other than 0 and 2, shows the read label and
                        // hides the send icon.
                        holder.readStateView.visibility = View.VISIBLE
                        holder.sendStateView.visibility = View.GONE
                        // The mapper derives read from whether receiveTime is non-null.
                        if (message.read) {
                            holder.readStateView.text = "已读"
                            holder.readStateView.setTextColor(
                                ResourcesCompat.getColor(
                                    holder.readStateView.resources,
                                    R.color.colorTextLighter,
                                    holder.contentView.context?.theme
                                )
                            )
                        } else {
                            holder.readStateView.text = "未读"
                            holder.readStateView.setTextColor(
                                ResourcesCompat.getColor(
                                    holder.contentView.resources,
                                    R.color.colorError,
                                    holder.contentView.context?.theme
                                )
                            )
                        }
                    }
                }
                // 自己
                holder.contentView
            }
            // 对方
            is OtherViewHolder -> holder.contentView
            else -> null
        }
        // contentView is null only for a holder that is neither subclass, in which case no text is
        // set.
        contentView?.setText(message.text)
    }

    /**
     * Both row layouts must contain tv_send_time and niv_header views. Their lookups run once per
     * holder, not on every bind.
     */
    abstract class MessageViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        // 消息发送时间文本
        val timeView: TextView = rootView.findViewById(R.id.tv_send_time)

        // 发送方头像
        val headerView: NiceImageView = rootView.findViewById(R.id.niv_header)
    }

    /**
     * 自己的消息视图持有者
     */
    class SelfViewHolder(rootView: View) : MessageViewHolder(rootView) {
        // 已读状态文本
        val readStateView: TextView = rootView.findViewById(R.id.tv_read_state)

        // 发送状态图标
        val sendStateView: ImageView = rootView.findViewById(R.id.iv_send_state)

        // 消息正文
        val contentView: EditText = rootView.findViewById(R.id.tv_content)

        /**
         * LinkMovementMethod lets clickable spans in the message text respond to taps.
         */
        init {
            contentView.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * 对方的消息视图持有者
     */
    class OtherViewHolder(rootView: View) : MessageViewHolder(rootView) {
        // 消息正文
        val contentView: EditText = rootView.findViewById(R.id.tv_content)

        /**
         * Uses the same link handling as the self row, so links are tappable on both sides of the
         * chat.
         */
        init {
            contentView.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * IM 消息实体
     *
     * @param id    消息的唯一ID
     * @param text     消息内容
     * @param isSelf    消息是否为当前用户发送的
     * @param headerUrl    用户头像
     * @param preTime   对方发送的消息的上一条消息的接受时间【用于判定是否显示时间文本】
     * @param currTime   对方发送的消息接受到的时间时间戳【用于显示时间文本】
     * @param read    消息是否已被阅读【用于显示已读状态】
     * @param sendState   消息发送状态：0-发送中；1-已发送；2-发送失败【用于显示发送状态】
     */
    data class ImMessage(
        val id: String,
        val text: CharSequence,
        val isSelf: Boolean,
        val headerUrl: String?,
        var preTime: Long,
        val currTime: Long,
        var read: Boolean,
        var sendState: Int = 1 // SEND_STATE_SUCCEEDED
    )

    /**
     * Declares no members in this file.
     */
    companion object
}
