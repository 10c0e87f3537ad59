/*
 * Binds a fixed list of clue task results into list rows, turning numeric status codes into
 * visibility, icons, colors and Chinese labels. Rows are recycled, so each bind sets the
 * visibility of every status-dependent view on every path rather than relying on layout defaults.
 * The host registers click callbacks through the setter methods, and each callback receives the
 * position passed to onBindViewHolder for that row. The claim-time label is measured against a
 * timestamp taken when the adapter is built, not when a row is bound. Rows with source data get a
 * fresh nested ClueSourceAdapter whose clicks forward to the item callback, and that listener is
 * cleared on recycle.
 */
package app.clientsearch.ui

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.attributes.resolveThemeAttr
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.ClueTaskResult
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

/**
 * currTs defaults to construction time, so a long-lived adapter keeps labelling "today" from that
 * moment until a new adapter is made.
 */
class ClueDetailsAdapter(
    private val mList: List<ClueTaskResult>,
    private val currTs: Long = System.currentTimeMillis(),
) : RecyclerView.Adapter<ClueDetailsAdapter.ClueViewHolder>() {

    /**
     * Callbacks stay null until the matching setter runs, and each invoke uses a safe call, so an
     * unset callback makes the click a no-op.
     */
    private var onMarkClueClickListener: ((Int) -> Unit)? = null
    private var onViewClientClickListener: ((Int) -> Unit)? = null
    private var onCallClickListener: ((Int) -> Unit)? = null

    /**
     * The getter is public but the setter is private, so callers assign it through
     * setOnItemClickListener. The nested source adapters read it at click time, so a later
     * assignment still takes effect for rows already bound.
     */
    var onItemClickListener: ((Int) -> Unit)? = null
        private set

    fun setOnMarkClueClickListener(listener: (Int) -> Unit) {
        onMarkClueClickListener = listener
    }

    fun setOnViewClientClickListener(listener: (Int) -> Unit) {
        this.onViewClientClickListener = listener
    }

    fun setOnCallClickListener(listener: (Int) -> Unit) {
        this.onCallClickListener = listener
    }

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        this.onItemClickListener = listener
    }

    /**
     * Inflates with attachToRoot false so the RecyclerView can attach the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClueViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_clue_details, parent, false)
        return ClueViewHolder(view)
    }

    /**
     * The listeners set near the end capture this position, so after inserts or removals without a
     * rebind they report the stale index.
     */
    override fun onBindViewHolder(holder: ClueViewHolder, position: Int) {
        val item = mList[position]
        holder.tvClueName.text = item.customerName

        // signStatus 1 to 3 are the marked states. Any other value, including 0 or an unknown
        // code, falls to the unfollowed branch.
        when (item.signStatus) {
            1 -> {
                // 已跟进-有意向

                when (item.dealStatus) {
                    // Within signStatus 1, a deal result of 2 or 1 replaces the intent icon and
                    // converted row with a win or loss tag. Any other dealStatus shows the
                    // interested icon and the converted row.
                    2 -> {
                        // 成交战败
                        holder.ivDealState.visibility = View.VISIBLE
                        holder.tvUnmarked.visibility = View.GONE
                        holder.ivIntent.visibility = View.GONE

                        holder.llTransformed.visibility = View.GONE
                        holder.tvReason.visibility = View.GONE
                        holder.ivDealState.setImageResource(R.drawable.ic_tag_deal_loss)
                    }

                    1 -> {
                        // 成交战胜
                        holder.ivDealState.visibility = View.VISIBLE
                        holder.tvUnmarked.visibility = View.GONE
                        holder.ivIntent.visibility = View.GONE

                        holder.llTransformed.visibility = View.GONE
                        holder.tvReason.visibility = View.GONE
                        holder.ivDealState.setImageResource(R.drawable.ic_tag_deal_win)
                    }

                    else -> {
                        holder.ivDealState.visibility = View.GONE
                        holder.tvUnmarked.visibility = View.GONE
                        holder.ivIntent.visibility = View.VISIBLE
                        holder.ivIntent.setImageResource(R.drawable.ic_intent_interested)

                        holder.llTransformed.visibility = View.VISIBLE
                        holder.tvReason.visibility = View.GONE
                    }
                }

                // The view-client action appears only for signStatus 1, whatever the deal result.
                holder.tvViewClient.visibility = View.VISIBLE
            }

            // This is the only branch that shows tvReason, so it is also the only one that sets
            // its text.
            2 -> {
                // 跟进无意向
                holder.ivDealState.visibility = View.GONE
                holder.tvUnmarked.visibility = View.GONE
                holder.ivIntent.visibility = View.VISIBLE
                holder.ivIntent.setImageResource(R.drawable.ic_intent_not_interested)

                holder.llTransformed.visibility = View.GONE

                holder.tvViewClient.visibility = View.GONE
                holder.tvReason.visibility = View.VISIBLE
                // If signStatusRemark is null, string templating renders it as the text "null".
                holder.tvReason.text = "【无意向】${item.signStatusRemark}"
            }

            // An undecided intent shows only its icon. The reason, converted row and view-client
            // action stay hidden.
            3 -> {
                // 未确定意向
                holder.ivDealState.visibility = View.GONE
                holder.tvUnmarked.visibility = View.GONE
                holder.ivIntent.visibility = View.VISIBLE
                holder.ivIntent.setImageResource(R.drawable.ic_intent_unconfirmed)

                holder.llTransformed.visibility = View.GONE
                holder.tvViewClient.visibility = View.GONE
                holder.tvReason.visibility = View.GONE
            }

            else -> {
                // 未跟进
                holder.ivDealState.visibility = View.GONE
                // For unfollowed clues the unmarked label is the only status view shown, and no
                // intent image is set.
                holder.tvUnmarked.visibility = View.VISIBLE
                holder.ivIntent.visibility = View.GONE

                holder.llTransformed.visibility = View.GONE
                holder.tvViewClient.visibility = View.GONE
                holder.tvReason.visibility = View.GONE
            }
        }

        // sex 1 and 2 pick an icon. Any other code hides the icon rather than leaving the previous
        // row's image.
        when (item.sex) {
            1 -> {
                holder.ivGender.visibility = View.VISIBLE
                holder.ivGender.setImageResource(R.drawable.ic_gender_male)
            }

            2 -> {
                holder.ivGender.visibility = View.VISIBLE
                holder.ivGender.setImageResource(R.drawable.ic_gender_female)
            }

            else -> {
                holder.ivGender.visibility = View.GONE
            }
        }

        // For customerType 5 this flag splits two cases. When true, the real-phone row shows here.
        // When false, the call button below switches to virtual dialing.
        if (item.customerType == 5 && item.canAxbGetPhoneB) {
            // 可以获取到实际手机号
            holder.llGetRealPhone.visibility = View.VISIBLE
        } else {
            holder.llGetRealPhone.visibility = View.GONE
        }

        // A null, empty or whitespace-only name hides the row.
        if (item.name.isNullOrBlank()) {
            holder.tvClientName.visibility = View.GONE
        } else {
            holder.tvClientName.visibility = View.VISIBLE
            holder.tvClientName.text = "客户姓名：${item.name ?: "匿名客户"}"
        }

        // The level is upper-cased first, so "a" and "A" match the same branch. A null level hides
        // the badge. A sets both selected and enabled, B only enabled, and C neither.
        when (item.customerLevel?.uppercase(Locale.getDefault())) {
            "A" -> {
                holder.tvLevImportance.visibility = View.VISIBLE
                holder.tvLevImportance.text = "A.重点关注"
                holder.tvLevImportance.isSelected = true
                holder.tvLevImportance.isEnabled = true
            }

            "B" -> {
                holder.tvLevImportance.visibility = View.VISIBLE
                holder.tvLevImportance.text = "B.日常维护"
                holder.tvLevImportance.isSelected = false
                holder.tvLevImportance.isEnabled = true
            }

            "C" -> {
                holder.tvLevImportance.visibility = View.VISIBLE
                holder.tvLevImportance.text = "C.仅做记录"
                holder.tvLevImportance.isSelected = false
                holder.tvLevImportance.isEnabled = false
            }

            else -> {
                holder.tvLevImportance.visibility = View.GONE
            }
        }

        // addWeChatFlag 1 means added and 2 means not added. Any other value hides the label.
        when (item.addWeChatFlag) {
            1 -> {
                holder.tvWxAdd.visibility = View.VISIBLE
                holder.tvWxAdd.text = "已加微信"
            }

            2 -> {
                holder.tvWxAdd.visibility = View.VISIBLE
                holder.tvWxAdd.text = "未加微信"
            }

            else -> {
                holder.tvWxAdd.visibility = View.GONE
            }
        }

        // Here 0 is a real state ("not connected"), unlike most fields. Only values other than 0
        // and 1 hide the label.
        when (item.isConnect) {
            1 -> {
                holder.tvCallConfirmed.visibility = View.VISIBLE
                holder.tvCallConfirmed.text = "已接通"
            }

            0 -> {
                holder.tvCallConfirmed.visibility = View.VISIBLE
                holder.tvCallConfirmed.text = "未接通"
            }

            else -> {
                holder.tvCallConfirmed.visibility = View.GONE
            }
        }

        // A null age maps to -1 and is hidden. An age of 0 still shows as "0岁".
        val age = item.age ?: -1
        if (age < 0) {
            holder.tvAge.visibility = View.GONE
        } else {
            holder.tvAge.visibility = View.VISIBLE
            holder.tvAge.text = "${age}岁"
        }

        // A null customerExtend and an empty data list both hide the source list. The hidden list
        // keeps whatever adapter it last had.
        if (item.customerExtend?.data.isNullOrEmpty()) {
            holder.rvSource.visibility = View.GONE
        } else {
            holder.rvSource.visibility = View.VISIBLE

            // A new nested adapter is built on every bind. Its item clicks are forwarded as a
            // click on this whole row at the captured position.
            val clueSourceAdapter =
                ClueSourceAdapter(item.customerExtend?.data ?: emptyList())
            clueSourceAdapter.setOnItemClickListener {
                onItemClickListener?.invoke(position)
            }
            holder.rvSource.adapter = clueSourceAdapter
        }

        // One calendar in the default time zone is reused three times. Each getTime call returns a
        // new Date, so startDate and endDate keep their values while the calendar is mutated
        // again.
        val startWeek = GregorianCalendar()
        startWeek.timeInMillis = currTs

        startWeek[Calendar.HOUR_OF_DAY] = 0
        startWeek[Calendar.MINUTE] = 0
        startWeek[Calendar.SECOND] = 0
        startWeek[Calendar.MILLISECOND] = 0
        val startDate = startWeek.time // 开始时间，当日0时

        // endDate is the last millisecond of currTs's day, so the closed range startDate..endDate
        // covers the whole local day.
        startWeek[Calendar.HOUR_OF_DAY] = 23
        startWeek[Calendar.MINUTE] = 59
        startWeek[Calendar.SECOND] = 59
        startWeek[Calendar.MILLISECOND] = 999
        val endDate = startWeek.time // 结束时间，当日23时59分59秒

        // The calendar now holds the claim time, and the range checks below compare it against
        // today's bounds.
        startWeek.timeInMillis = item.createTime

        when {
            // Date is Comparable, so "in" tests startDate <= time <= endDate.
            startWeek.time in startDate..endDate -> holder.tvTime.text = "今天领取"
            else -> {
                // 领取时间加一天后落在当天内即为昨天领取
                startWeek.add(Calendar.DATE, 1)

                when {
                    // The claim time has been moved forward one day. If that lands in today, the
                    // claim was yesterday. For example, a claim at 22:00 yesterday becomes 22:00
                    // today.
                    startWeek.time in startDate..endDate -> holder.tvTime.text = "昨天领取"
                    else -> {
                        // 计算多少天前
                        val day = (currTs - item.createTime) / (1000 * 60 * 60 * 24)
                        // This counts whole elapsed 24-hour periods, truncated. A claim 2.9 days
                        // earlier shows 2, and a claim two calendar days back but only 26 hours
                        // earlier shows 1.
                        holder.tvTime.text = "${day}天前领取"
                    }
                }
            }
        }

        // canCall becomes false only on the marked path for customerType 5 without canAxbGetPhoneB
        // and with no virtual dial count left. Every other path leaves the call click active.
        var canCall = true
        when (item.signStatus) {
            in 1..3 -> {
                // 已标记的线索使用描边背景
                holder.llCall.setBackgroundResource(R.drawable.shape_rect_stroke_cccccc_radius_4)

                // Marked rows use a stroked background with dark or hint text. Unmarked rows below
                // use a filled background with white text.
                if (item.customerType == 5 && !item.canAxbGetPhoneB) {
                    //是否可以获取下一个手机号 B
                    if (item.restAxbCallCount > 0) {
                        // 有虚拟拨号机会
                        holder.tvCall.setTextColor(
                            resolveThemeAttr(
                                holder.tvCall.context,
                                R.attr.colorTextPrimary
                            )
                        )
                        // With 12 calls left, the label has length 10. The span runs from index 6
                        // to 8, covering exactly "12", while the six leading characters and the
                        // two trailing ones keep the primary color.
                        val label = "虚拟拨号(剩${item.restAxbCallCount}次)"

                        val spannableStringBuilder = SpannableStringBuilder(label)
                        spannableStringBuilder.setSpan(
                            ForegroundColorSpan(
                                resolveThemeAttr(
                                    holder.tvCall.context,
                                    R.attr.colorTheme
                                )
                            ),
                            6, // 数字的开始位置
                            label.length - 2, // 数字的结束位置
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        // The text color set above applies to the unspanned characters, and the
                        // span overrides only the digits.
                        holder.tvCall.text = spannableStringBuilder

                    } else {
                        // 未剩余虚拟拨号机会，禁用按钮
                        holder.tvCall.setTextColor(
                            resolveThemeAttr(
                                holder.tvCall.context,
                                R.attr.colorEditTextHint
                            )
                        )
                        holder.tvCall.text = "虚拟拨号(剩0次)"
                        // This only blocks the click. The row-level and other listeners are still
                        // set below.
                        canCall = false
                    }
                } else {
                    // 可以使用本机外呼
                    holder.tvCall.setTextColor(
                        resolveThemeAttr(holder.tvCall.context, R.attr.colorTextPrimary)
                    )
                    holder.tvCall.text = "  本机外呼  "
                }
            }

            else -> {
                // On the unmarked path a count of zero or less changes only the background to
                // half-transparent. canCall stays true, so the click still reaches the call
                // callback.
                holder.tvCall.setTextColor(Color.WHITE)

                if (item.customerType == 5 && !item.canAxbGetPhoneB) {
                    //是否可以获取下一个手机号 B
                    holder.tvCall.text = "虚拟拨号(剩${item.restAxbCallCount}次)"
                    if (item.restAxbCallCount <= 0) {
                        // 次数用尽，使用半透明背景
                        holder.llCall.setBackgroundResource(R.drawable.shape_rect_color_main_half_alpha_radius_4)
                    } else {
                        // 可点击按钮状态
                        holder.llCall.setBackgroundResource(R.drawable.shape_rect_color_theme_radius_4)
                    }
                } else {
                    holder.tvCall.text = "  本机外呼  "
                    // 可点击按钮状态
                    holder.llCall.setBackgroundResource(R.drawable.shape_rect_color_theme_radius_4)
                }
            }
        }

        // 呼叫，按钮禁用时点击无响应
        val callClickListener = if (canCall) {
            // An empty listener is set rather than null, so a listener from a previous bind of
            // this recycled view is replaced.
            View.OnClickListener { onCallClickListener?.invoke(position) }
        } else {
            View.OnClickListener { }
        }
        // Clicks on tvCall are consumed here, so they do not also trigger the row-level click set
        // next.
        holder.tvCall.setOnClickListener(callClickListener)

        // 设置点击事件
        holder.itemView.setOnClickListener {
            // 跳转
            onItemClickListener?.invoke(position)
        }

        // 查看客户
        holder.tvViewClient.setOnClickListener {
            onViewClientClickListener?.invoke(position)
        }

        // 标记线索
        holder.tvMarkClue.setOnClickListener {
            onMarkClueClickListener?.invoke(position)
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Detaching the nested adapter's callback drops the lambda that refers to this adapter and a
     * stale position. The nested adapter stays attached until the next bind replaces it.
     */
    override fun onViewRecycled(holder: ClueViewHolder) {
        (holder.rvSource.adapter as? ClueSourceAdapter)?.setOnItemClickListener(null)

        super.onViewRecycled(holder)
    }

    /**
     * All child views are looked up once per holder, and onBindViewHolder reuses these references
     * on every bind.
     */
    class ClueViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        // 意向
        val ivIntent: ImageView = rootView.findViewById(R.id.iv_intent)

        // 成交：战胜、战败
        val ivDealState: ImageView = rootView.findViewById(R.id.iv_deal_state)
        val tvUnmarked: TextView = rootView.findViewById(R.id.tv_unmarked) // 未标记
        val tvClueName: TextView = rootView.findViewById(R.id.tv_clue_name) // 线索名称
        val ivGender: ImageView = rootView.findViewById(R.id.iv_gender) // 性别
        val llGetRealPhone: LinearLayout =
            rootView.findViewById(R.id.ll_get_real_phone) // 可以获取真实电话
        val llTransformed: LinearLayout =
            rootView.findViewById(R.id.ll_transformed) // 已转化客户

        val tvClientName: TextView = rootView.findViewById(R.id.tv_client_name) // 客户姓名
        val tvLevImportance: TextView =
            rootView.findViewById(R.id.tv_lev_importance) // 客户重要程度：A级...
        val tvWxAdd: TextView = rootView.findViewById(R.id.tv_wx_add) // 微信添加情况
        val tvCallConfirmed: TextView = rootView.findViewById(R.id.tv_call_confirmed) // 客户接听情况
        val tvAge: TextView = rootView.findViewById(R.id.tv_age) // 年龄
        val tvReason: TextView = rootView.findViewById(R.id.tv_reason) // 无意向的原因
        val rvSource: RecyclerView = rootView.findViewById(R.id.rv_source) // 客户来源
        val tvCall: TextView = rootView.findViewById(R.id.tv_call) // 外呼
        val llCall: LinearLayout = rootView.findViewById(R.id.ll_call) // 外呼背景

        val tvMarkClue: TextView = rootView.findViewById(R.id.tv_mark_clue) // 标记线索
        val tvViewClient: TextView = rootView.findViewById(R.id.tv_view_client) // 查看客户
        val tvTime: TextView = rootView.findViewById(R.id.tv_time) // 领取时间
    }

}
