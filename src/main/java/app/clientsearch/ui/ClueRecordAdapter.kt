/*
 * Binds a list of ClueRecord follow-up entries into a RecyclerView timeline. Each row shows the
 * text with a copy button, an optional grid of photos, the member's avatar and name, and a date
 * label. onBindViewHolder builds the date label by comparing the record's timestamp with
 * currentTimeMillis, and it looks at the previous record to decide whether to show a year
 * separator line. Photos go to the nested PhotoAdapter as resized URLs, and tapping one opens
 * PhotoPreviewActivity with the URL minus its resize query. Deletion is handed to whatever
 * listener is set through setItemClickListener, which receives the row position.
 */
package app.clientsearch.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.attributes.showSuccessToast
import com.bumptech.glide.Glide
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.ClueRecord
import com.fenlenex.hxxfapp.ui.businesscard.PhotoPreviewActivity
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.shehuan.niv.NiceImageView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/**
 * currentTimeMillis is fixed when the adapter is built, so every row is labelled against the same
 * instant rather than the time of its own bind.
 */
class ClueRecordAdapter(private val records: List<ClueRecord>, private val currentTimeMillis: Long = System.currentTimeMillis()) : RecyclerView.Adapter<ClueRecordAdapter.ViewHolder>() {

    /**
     * These formatters are shared across every bind and use the device's default locale and time
     * zone.
     */
    private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    private val yearFormat = SimpleDateFormat("yyyy年", Locale.getDefault())
    private val dayFormat = SimpleDateFormat("MM/dd", Locale.getDefault())
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    //删除item
    private var itemClickListener: ((Int) -> Unit)? = null

    override fun getItemCount() = records.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_clue_record, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val record = records[position]
        with(holder) {
            // INVISIBLE keeps the last row's lower timeline segment taking up space while hiding
            // it, so the line stops at the final entry.
            bottomView.visibility = if (position == itemCount - 1) View.INVISIBLE else View.VISIBLE
            contentView.text = record.followUp
            //复制
            if (record.followUp.isNullOrBlank()) {
                // The copy button is hidden when the text is null or blank, so the copy handler
                // below only runs for rows with text to copy.
                copyView.visibility = View.GONE
            } else {
                copyView.visibility = View.VISIBLE
            }
            //照片
            val urls = record.imgUrl
            if (urls.isNullOrEmpty()) {
                imagesView.visibility = View.GONE
            } else {
                // Each URL gets a fill-resize query sized to dp_80 in both dimensions. For
                // example, if dp_80 resolves to 240 px, "a.jpg" becomes
                // "a.jpg?x-oss-process=image/resize,m_fill,h_240,w_240". A new PhotoAdapter is
                // assigned on each bind.
                imagesView.visibility = View.VISIBLE
                //间距
                if (imagesView.itemDecorationCount <= 0) {
                    // Holders are recycled, so the decoration is added only once per inner
                    // RecyclerView; adding it on every bind would stack the spacing.
                    imagesView.addItemDecoration(GridSpacingItemDecoration(3, imagesView.resources.getDimensionPixelSize(R.dimen.dp_12), false))
                }
                //剪切尺寸
                val size = imagesView.resources.getDimensionPixelSize(R.dimen.dp_80)
                //adapter
                imagesView.adapter = PhotoAdapter(urls.map { "net" to Uri.parse("$it?x-oss-process=image/resize,m_fill,h_${size},w_${size}") }.toList()).apply {
                    setPhotoClickListener { _, imgUrl, _ ->
                        val index = imgUrl.toString().indexOf("?x-oss-process=")
                        // The resize query was appended by this adapter, so indexOf finds it, and
                        // slicing up to that index gives back the original URL for the full-size
                        // preview.
                        val url = imgUrl.toString().slice(0 until index)
                        PhotoPreviewActivity.startFromContext(imagesView.context, Uri.parse(url))
                    }
                }
            }
            //头像
            Glide.with(headerView).load(record.tenantMemberImgUrl).placeholder(R.drawable.ic_header_default).error(R.drawable.ic_header_default).into(headerView)
            //name
            nameView.text = record.tenantMemberName
            //时间
            val calendar = GregorianCalendar().apply { timeInMillis = currentTimeMillis }
            // Today's year, month and day are read first because the same calendar is then reused
            // for the record's own timestamp.
            val nowYear = calendar.get(Calendar.YEAR)
            val nowMonth = calendar.get(Calendar.MONTH)
            val nowDay = calendar.get(Calendar.DAY_OF_MONTH)
            val date = Date(record.date)
            calendar.timeInMillis = record.date
            val createYear = calendar.get(Calendar.YEAR)
            val createMonth = calendar.get(Calendar.MONTH)
            val createDay = calendar.get(Calendar.DAY_OF_MONTH)
            if (nowYear == createYear) {
                yearView.visibility = View.GONE
                // Same month and day gives the today label, and same month with the day one higher
                // gives yesterday. For example, if now is 05-10, a record on 05-09 reads as
                // yesterday, while a record on 04-30 falls through to "04/30".
                dayView.text = if (nowMonth == createMonth && nowDay == createDay) "今天"
                else if (nowMonth == createMonth && nowDay == createDay + 1) "昨天"
                else dayFormat.format(date)
            } else {
                yearView.visibility = View.VISIBLE
                //上一个item的出现在间隔
                val lastPosition = position - 1
                // The first row has no predecessor, so its separator visibility is left unchanged.
                if (lastPosition >= 0) {
                    //如果在年间隔,则需要多一个时间线
                    calendar.time = Date(records[lastPosition].date)
                    val yearGap = calendar.get(Calendar.YEAR) - createYear
                    // A gap of 1 means the row above is from the year after this one. For example,
                    // if the row above is from 2023 and this record is from 2022, the separator
                    // line is shown.
                    yearGapView.visibility = if (yearGap == 1) View.VISIBLE else View.GONE
                }
                yearView.text = yearFormat.format(date)
                dayView.text = dayFormat.format(date)
            }
            timeView.text = timeFormat.format(date)
            // The position is captured at bind time, and the listener receives that value.
            deleteView.setOnClickListener { itemClickListener?.invoke(position) }
            copyView.setOnClickListener { view ->
                try {
                    // Any exception while copying is caught and turned into the failure toast
                    // instead of being rethrown.
                    val clipboardManager = ContextCompat.getSystemService(copyView.context, ClipboardManager::class.java)
                    val clipData = ClipData.newPlainText("Label", record.followUp)
                    clipboardManager?.setPrimaryClip(clipData)
                    showSuccessToast("复制成功", copyView.context)
                } catch (e: Exception) {
                    e.printStackTrace()
                    showSuccessToast("复制失败", copyView.context)
                }
            }
        }
    }

    fun setItemClickListener(listener: (Int) -> Unit) {
        itemClickListener = listener
    }

    /**
     * Every child view is looked up once, when the holder is created, and then reused across
     * binds.
     */
    class ViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val contentView = rootView.findViewById<TextView>(R.id.tv_content)//文字内容
        val imagesView = rootView.findViewById<RecyclerView>(R.id.rv_content)//图片内容
        val headerView = rootView.findViewById<NiceImageView>(R.id.niv_header)//头像
        val nameView = rootView.findViewById<TextView>(R.id.tv_name)//名字
        val deleteView = rootView.findViewById<ImageView>(R.id.iv_delete)//删除
        val copyView = rootView.findViewById<TextView>(R.id.tv_copy)//复制按钮
        val yearGapView = rootView.findViewById<View>(R.id.v_gap_year)//年间隔线
        val yearView = rootView.findViewById<TextView>(R.id.tv_year)//年
        val dayView = rootView.findViewById<TextView>(R.id.tv_date)//天
        val timeView = rootView.findViewById<TextView>(R.id.tv_time)//时间
        val bottomView = rootView.findViewById<View>(R.id.v_timeline_bottom)//时间线底部
    }

    /**
     * Shows a list of (tag, Uri) pairs as images and reports taps through photoClickListener.
     */
    class PhotoAdapter(private val photos: List<Pair<String, Uri>>) : RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder>() {

        private var photoClickListener: ((context: String, thumb: Uri, imageView: ImageView) -> Unit)? = null

        override fun getItemCount() = photos.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PhotoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_photo_show, parent, false))

        override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
            val item = photos[position]
            Glide.with(holder.imageView).load(item.second).into(holder.imageView)
            // The first element of the pair becomes the image's transition name and is also the
            // first argument passed to the click listener.
            ViewCompat.setTransitionName(holder.imageView, item.first)//设置唯一转换名称
            holder.imageView.setOnClickListener { view -> onPhotoClicked(position, holder, view) }
        }

        private fun onPhotoClicked(position: Int, holder: PhotoViewHolder, view: View) {
            // Besides the tag, the listener receives the loaded URI and the tapped ImageView;
            // nothing happens if no listener is set.
            photoClickListener?.invoke(photos[position].first, photos[position].second, holder.imageView)
        }

        fun setPhotoClickListener(listener: (context: String, thumb: Uri, imageView: ImageView) -> Unit) {
            photoClickListener = listener
        }

        class PhotoViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
            /**
             * The photo item layout reuses the niv_header id for its image view.
             */
            val imageView = rootView.findViewById<NiceImageView>(R.id.niv_header)
        }
    }
}
