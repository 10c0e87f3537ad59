/*
 * Binds article records to RecyclerView rows showing a cover, a description, an optional pinned
 * label, an optional author avatar and name, and share and scan counts. A tap on the row or on its
 * share area passes the whole Record to callbacks set through the setters, looked up at tap time.
 * Counts of ten thousand or more are shortened to one decimal with the 万 unit. Only the number
 * inside each count label is coloured, using the theme's colorTheme attribute.
 */
package app.article.common.record

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.ArticleDetails
import com.shehuan.niv.NiceImageView
import app.attributes.resolveThemeAttr

class ArticleRecordAdapter(private val mList: List<Record>) : RecyclerView.Adapter<ArticleRecordAdapter.ArticleRecordViewHolder>() {

    private var shareListener: ((record: Record) -> Unit)? = null
    private var itemClickListener: ((record: Record) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleRecordViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_article_record, parent, false)
        return ArticleRecordViewHolder(view)
    }

    override fun onBindViewHolder(holder: ArticleRecordViewHolder, position: Int) {
        val record = mList[position]
        val details = record.details
        // 封面
        Glide.with(holder.cover)
                .load(details.coverImg)
                .placeholder(R.drawable.ic_img_default)
                .error(R.drawable.ic_img_default)
                .into(holder.cover)

        // 内容和置顶
        if(record.isTop) {
            // Pinned rows limit the description to two lines and unpinned rows to three. Both
            // branches set visibility and maxLines because holders are reused.
            holder.topLabel.visibility = View.VISIBLE
            holder.description.maxLines = 2
        }else {
            holder.topLabel.visibility = View.GONE
            holder.description.maxLines = 3
        }
        holder.description.text = details.description

        // 用户信息 是否需要展示用户信息
        if(record.needIdentifyUser) {
            // Avatar and name are shown only when needIdentifyUser is true; otherwise both are
            // hidden so a recycled row does not keep a previous author.
            holder.headerImage.visibility = View.VISIBLE
            holder.nameText.visibility = View.VISIBLE
            // 用户信息
            Glide.with(holder.headerImage)
                    .load(details.createUserImg)
                    .placeholder(R.drawable.ic_header_default)
                    .error(R.drawable.ic_header_default)
                    .into(holder.headerImage)
            holder.nameText.text = details.createUserName
        }else {
            holder.headerImage.visibility = View.GONE
            holder.nameText.visibility = View.GONE
        }

        // 点击事件
        holder.itemView.setOnClickListener { itemClickListener?.invoke(record) }
        // Both listeners receive the Record itself rather than a position.
        holder.shareLayout.setOnClickListener { shareListener?.invoke(record) }

        // 分享人数
        val color = holder.shareCountText.context.resolveThemeAttr(R.attr.colorTheme)
        // Example: 12345 gives 12345 / 10000.0 = 1.2345, formatted as 1.2万, while 9999 stays 9999.
        // String.format uses the default locale, so the decimal separator can vary.
        val formatShareCount = if(record.shareCount >= 10000) String.format("%.1f万", record.shareCount / 10000.0) else record.shareCount.toString()
        val formatScanCount = if(record.scanCount >= 10000) String.format("%.1f万", record.scanCount / 10000.0) else record.scanCount.toString()
        SpannableString("${formatShareCount}人分享").apply {
            // Colours only the leading count, e.g. indexes 0 to 4 cover 1.2万 and leave 人分享 plain.
            setSpan(ForegroundColorSpan(color), 0, formatShareCount.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            holder.shareCountText.text = this
        }

        SpannableString("获客${formatScanCount}人").apply {
            // The prefix 获客 is two characters, so the span is shifted by 2, e.g. 获客356人 colours
            // indexes 2 to 5.
            setSpan(ForegroundColorSpan(color), 2, formatScanCount.length + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.scanCountText.text = this
        }
    }

    override fun getItemCount() = mList.size

    fun setShareListener(listener: ((record: Record) -> Unit)?) {
        this.shareListener = listener
    }

    fun setItemClickListener(listener: ((record: Record) -> Unit)?) {
        this.itemClickListener = listener
    }


    /**
     * Display model for one row: author visibility, pinned state, article details and raw counts.
     */
    data class Record(val needIdentifyUser: Boolean, val isTop: Boolean, val details: ArticleDetails, val shareCount: Long, val scanCount: Long)

    class ArticleRecordViewHolder(rootView: View): RecyclerView.ViewHolder(rootView) {
        val cover: NiceImageView = rootView.findViewById(R.id.niv_cover)
        val description: TextView = rootView.findViewById(R.id.tv_description)
        val topLabel: TextView = rootView.findViewById(R.id.tv_top)
        val shareLayout: LinearLayout = rootView.findViewById(R.id.ll_share)
        val headerImage: NiceImageView = rootView.findViewById(R.id.niv_header)
        val nameText: TextView = rootView.findViewById(R.id.tv_name)
        val shareCountText: TextView = rootView.findViewById(R.id.tv_share_count)
        val scanCountText: TextView = rootView.findViewById(R.id.tv_scan_count)
    }
}
