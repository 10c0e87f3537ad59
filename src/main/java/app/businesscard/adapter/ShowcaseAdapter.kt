/*
 * Shows an expandable list in which each group row shows a title and each child row shows an
 * Item's text next to a copy control. The library base adapter decides when to create and bind the
 * two holder types, and this class only fills in the views. Tapping a child's copy control passes
 * that Item's content string to the listener set through setItemClickListener. Item is Parcelable:
 * it writes its content and then its checked flag as a single byte.
 */
package app.businesscard.adapter

import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.fenlenex.hxxfapp.R
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

class ShowcaseAdapter(groups: List<ShowcaseGroup>) :
    ExpandableRecyclerViewAdapter<ShowcaseAdapter.HeaderViewHolder, ShowcaseAdapter.ContentViewHolder>(groups) {

    /**
     * 创建ContentViewHolder
     */
    override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): ContentViewHolder {
        val childView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_showcase_content, parent, false)
        return ContentViewHolder(childView)
    }

    /**
     * 创建HeaderViewHolder
     */
    override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
        val groupView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_showcase_header, parent, false)
        return HeaderViewHolder(groupView)
    }

    /**
     * 绑定内容数据到ContentViewHolder
     */
    override fun onBindChildViewHolder(
        holder: ContentViewHolder,
        groupIndex: Int,
        group: ExpandableGroup<*>,
        childIndex: Int,
    ) {
        // The cast assumes every child in the group is an Item, which holds for groups built as
        // ShowcaseGroup.
        val item = group.items.get(childIndex) as Item

        holder.contentText.text = item.content
        // The listener is read when the tap happens, not when the row is bound, so a listener set
        // after binding still works; while it is null, a tap does nothing.
        holder.copyButton.setOnClickListener { v ->
            itemClickListener?.invoke(item.content)
        }
    }

    /**
     * 绑定标题数据到HeaderViewHolder
     */
    override fun onBindGroupViewHolder(holder: HeaderViewHolder, groupIndex: Int, group: ExpandableGroup<*>) {
        holder.titleText.text = group.title
    }

    /**
     * Stays null until setItemClickListener is called, and passing null turns the copy action off
     * again.
     */
    private var itemClickListener: ((String) -> Unit)? = null

    fun setItemClickListener(listener: ((String) -> Unit)?) {
        itemClickListener = listener
    }

    class ShowcaseGroup(title: String, items: List<Item>) : ExpandableGroup<Item>(title, items)

    data class Item(var content: String, var checked: Boolean) : Parcelable {

        /**
         * Reads must follow the write order, the string first and then the byte, and any nonzero
         * byte counts as true; a null string makes the !! throw.
         */
        constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readByte() != 0.toByte()) {}

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(content)
            // The flag is stored as 1 for true and 0 for false.
            parcel.writeByte(if (checked) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Item> {

            override fun createFromParcel(parcel: Parcel): Item {
                return Item(parcel)
            }

            /**
             * Returns an array of the requested size with every slot null.
             */
            override fun newArray(size: Int): Array<Item?> {
                return arrayOfNulls(size)
            }
        }
    }

    class HeaderViewHolder(titleView: View) : GroupViewHolder(titleView) {

        val titleText: TextView = titleView.findViewById(R.id.tv_showcase_title)
        val expandIcon: ImageView = titleView.findViewById(R.id.iv_expend)
    }

    class ContentViewHolder(contentView: View) : ChildViewHolder(contentView) {

        val contentText: TextView = contentView.findViewById(R.id.tv_showcase)
        val copyButton: TextView = contentView.findViewById(R.id.tv_copy)
    }
}
