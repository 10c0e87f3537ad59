package app.businesscard.adapter

import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.fenlenex.hxxfapp.R

class ShowcaseAdapter(groups: List<ShowcaseGroup>) :
    f.s.a.b_2<HeaderViewHolder, ContentViewHolder>(groups) {

    /**
     * 创建ContentViewHolder
     */
    override fun M(parent: ViewGroup, viewType: Int): ContentViewHolder {
        val childView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_showcase_content, parent, false)
        return ContentViewHolder(childView)
    }

    /**
     * 创建HeaderViewHolder
     */
    override fun N(parent: ViewGroup, viewType: Int): HeaderViewHolder {
        val groupView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_showcase_header, parent, false)
        return HeaderViewHolder(groupView)
    }

    /**
     * 绑定内容数据到ContentViewHolder
     */
    override fun K(
        holder: ContentViewHolder,
        groupIndex: Int,
        group: f.s.a.d.a<*>,
        childIndex: Int,
    ) {
        val item = group.d().get(childIndex) as Item

        holder.contentText.text = item.content
        holder.copyButton.setOnClickListener { v ->
            itemClickListener?.invoke(item.content)
        }
    }

    /**
     * 绑定标题数据到HeaderViewHolder
     */
    override fun L(holder: HeaderViewHolder, groupIndex: Int, group: f.s.a.d.a<*>) {
        holder.titleText.text = group.e()
    }

    private var itemClickListener: ((String) -> Unit)? = null

    fun setItemClickListener(listener: ((String) -> Unit)?) {
        itemClickListener = listener
    }

    class ShowcaseGroup(title: String, items: List<Item>) : f.s.a.d.a<Item>(title, items)

    data class Item(var content: String, var checked: Boolean) : Parcelable {

        constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readByte() != 0.toByte()) {}

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(content)
            parcel.writeByte(if (checked) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Item> {

            override fun createFromParcel(parcel: Parcel): Item {
                return Item(parcel)
            }

            override fun newArray(size: Int): Array<Item?> {
                return arrayOfNulls(size)
            }
        }
    }

    class HeaderViewHolder(titleView: View) : f.s.a.e.b_2(titleView) {

        val titleText: TextView = titleView.findViewById(R.id.tv_showcase_title)
        val expandIcon: ImageView = titleView.findViewById(R.id.iv_expend)
    }

    class ContentViewHolder(contentView: View) : f.s.a.e.a(contentView) {

        val contentText: TextView = contentView.findViewById(R.id.tv_showcase)
        val copyButton: TextView = contentView.findViewById(R.id.tv_copy)
    }
}
