/*
 * Lists web articles with cover, title and description. Tapping a row and tapping its share area
 * each report the row position through separate optional callbacks. Covers load with Glide,
 * showing the default image while loading and when loading fails.
 */
package app.ui.article.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.ArticleDetails
import com.shehuan.niv.NiceImageView

/**
 * 网页文章列表:封面、标题、简介,点击查看,分享按钮分享
 */
class BuildWebArticleAdapter(private val mList: List<ArticleDetails>) :
    RecyclerView.Adapter<BuildWebArticleAdapter.WebArticleViewHolder>() {

    private var onShareClick: ((Int) -> Unit)? = null
    private var onItemClick: ((Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WebArticleViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_article_web, parent, false)
        return WebArticleViewHolder(view)
    }

    override fun onBindViewHolder(holder: WebArticleViewHolder, position: Int) {
        val item = mList[position]
        // Glide is bound to the image view, so the request is tied to that view's lifecycle and is
        // replaced when the holder is rebound to another item.
        Glide.with(holder.cover)
            .load(item.coverImg)
            .placeholder(R.drawable.ic_img_default)
            .error(R.drawable.ic_img_default)
            .into(holder.cover)
        holder.titleText.text = item.title
        holder.descriptionText.text = item.description
        // Positions are read at click time and may be NO_POSITION (-1) for a row being removed.
        holder.itemView.setOnClickListener { onItemClick?.invoke(holder.adapterPosition) }
        // The share area has its own listener, so a tap on it does not also report an item click.
        holder.shareButton.setOnClickListener { onShareClick?.invoke(holder.adapterPosition) }
    }

    override fun getItemCount() = mList.size

    /**
     * Passing null detaches the callback.
     */
    fun setOnShareClickListener(listener: ((Int) -> Unit)?) {
        onShareClick = listener
    }

    fun setOnItemClickListener(listener: ((Int) -> Unit)?) {
        onItemClick = listener
    }

    class WebArticleViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val cover: NiceImageView = rootView.findViewById(R.id.niv_cover)
        val titleText: TextView = rootView.findViewById(R.id.tv_title)
        val descriptionText: TextView = rootView.findViewById(R.id.tv_description)
        val shareButton: View = rootView.findViewById(R.id.ll_share)
    }
}
