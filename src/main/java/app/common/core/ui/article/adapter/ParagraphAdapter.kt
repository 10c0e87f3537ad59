/*
 * Drives the article editor list, where the first paragraph is the title, the last is the footer
 * and every one between is a body paragraph showing text, an image or a video cover. The adapter
 * itself changes only the order of the list, through moveItem. Title edits, add, delete, edit,
 * extra edit and drag start are all reported through listeners the caller registers. For dragging,
 * the handle's touch passes the holder to onStartDrag, and the caller can then use moveItem,
 * onItemSelected and onItemCleared.
 */
package app.common.core.ui.article.adapter

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.ArticleParagraph
import java.util.Collections

/**
 * 文章编辑段落列表:标题、正文段落(文字/图片/视频)、结尾
 */
class ParagraphAdapter(private val paragraphs: MutableList<ArticleParagraph>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each listener stays null until set, and an unset listener makes its action do nothing.
     */
    private var onAddItem: ((Int, View) -> Unit)? = null
    private var onDeleteItem: ((Int) -> Unit)? = null
    private var onStartDrag: ((RecyclerView.ViewHolder) -> Unit)? = null
    private var onContentChanged: ((String) -> Unit)? = null
    private var onEdit: ((Int) -> Unit)? = null
    private var onExtraEdit: ((Int) -> Unit)? = null

    fun setOnAddItemListener(listener: (Int, View) -> Unit) {
        onAddItem = listener
    }

    fun setOnDeleteItemListener(listener: (Int) -> Unit) {
        onDeleteItem = listener
    }

    fun setOnStartDragListener(listener: (RecyclerView.ViewHolder) -> Unit) {
        onStartDrag = listener
    }

    fun setOnContentChangedListener(listener: (String) -> Unit) {
        onContentChanged = listener
    }

    fun setOnEditListener(listener: (Int) -> Unit) {
        onEdit = listener
    }

    fun setOnExtraEditListener(listener: (Int) -> Unit) {
        onExtraEdit = listener
    }

    /**
     * This swaps the two entries, so a drag that moves one step at a time keeps order, while a
     * jump from 1 to 3 exchanges those two and leaves 2 in place. Moving into index 0 or the last
     * index changes which entry counts as title or footer, because view types come from position.
     */
    fun moveItem(from: Int, to: Int) {
        Collections.swap(paragraphs, from, to)
        notifyItemMoved(from, to)
    }

    /**
     * The type depends only on position. With 4 paragraphs, index 0 is the title, 1 and 2 are
     * content and 3 is the footer. With a single paragraph, index 0 matches the title branch
     * first, so there is no footer.
     */
    override fun getItemViewType(position: Int): Int = when (position) {
        0 -> TYPE_TITLE
        paragraphs.lastIndex -> TYPE_FOOTER
        else -> TYPE_CONTENT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_TITLE -> TitleHolder(inflater.inflate(R.layout.item_paragraph_title, parent, false))
            TYPE_FOOTER -> FooterHolder(inflater.inflate(R.layout.item_paragraph_footer, parent, false))
            else -> ContentHolder(inflater.inflate(R.layout.item_paragraph_content, parent, false))
        }
    }

    /**
     * Footer rows have nothing to bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TitleHolder -> holder.bind(paragraphs[position])
            is ContentHolder -> holder.bind(paragraphs[position])
        }
    }

    override fun getItemCount(): Int = paragraphs.size

    inner class TitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleEdit: EditText = itemView.findViewById(R.id.et_title)
        /**
         * Keeps the watcher this holder added, so a rebind can remove it first. Without that, each
         * rebind would stack another watcher and report one edit several times.
         */
        private var watcher: TextWatcher? = null

        fun contentView(): View = titleEdit

        fun bind(paragraph: ArticleParagraph) {
            // Removing the old watcher before setText, and adding the new one after it, keeps the
            // text set by code from being reported as a user edit.
            watcher?.let { titleEdit.removeTextChangedListener(it) }
            titleEdit.setText(paragraph.content)
            watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Reports the whole title text with no position, since the title always sits
                    // at index 0. A null Editable is passed on as an empty string.
                    onContentChanged?.invoke(s?.toString() ?: "")
                }
            }.also { titleEdit.addTextChangedListener(it) }
        }
    }

    inner class ContentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val contentLayout: View = itemView.findViewById(R.id.ll_paragraph)
        private val contentText: TextView = itemView.findViewById(R.id.tv_content)
        private val imageView: ImageView = itemView.findViewById(R.id.iv_img)
        private val videoPlay: View = itemView.findViewById(R.id.iv_play)

        @SuppressLint("ClickableViewAccessibility")
        fun bind(paragraph: ArticleParagraph) {
            contentText.text = paragraph.content
            // Visibility is set in both directions on every bind because rows are reused.
            contentText.visibility = if (paragraph.content.isBlank()) View.GONE else View.VISIBLE
            // A video paragraph shows its cover image; otherwise the plain image is used. When the
            // chosen image is blank, the image view is hidden and Glide is not called.
            val image = if (paragraph.video.isNotBlank()) paragraph.videoImage else paragraph.img
            imageView.visibility = if (image.isBlank()) View.GONE else View.VISIBLE
            if (image.isNotBlank()) {
                Glide.with(imageView).load(image).placeholder(R.drawable.ic_img_default).into(imageView)
            }
            videoPlay.visibility = if (paragraph.video.isBlank()) View.GONE else View.VISIBLE

            // Clicks pass adapterPosition as read at click time. Text clicks go to onEdit and
            // image clicks to onExtraEdit.
            contentText.setOnClickListener { onEdit?.invoke(adapterPosition) }
            imageView.setOnClickListener { onExtraEdit?.invoke(adapterPosition) }
            // Besides the position, the add callback receives this row's paragraph layout view.
            itemView.findViewById<View>(R.id.ib_add).setOnClickListener { onAddItem?.invoke(adapterPosition, contentView()) }
            itemView.findViewById<View>(R.id.ib_delete).setOnClickListener { onDeleteItem?.invoke(adapterPosition) }
            // Pressing the handle starts a drag at once, without a long press. Returning false
            // leaves the touch event for other handlers.
            itemView.findViewById<View>(R.id.iv_drag).setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    onStartDrag?.invoke(this)
                }
                false
            }
        }

        fun contentView(): View = contentLayout

        fun onItemSelected() {
            // Dimming to 70% opacity marks the row being dragged, and onItemCleared restores full
            // opacity.
            itemView.alpha = 0.7f
        }

        fun onItemCleared() {
            itemView.alpha = 1f
        }
    }

    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        private const val TYPE_TITLE = 0
        private const val TYPE_CONTENT = 1
        private const val TYPE_FOOTER = 2
    }
}
