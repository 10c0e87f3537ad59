/*
 * Shows a photo section that switches between an empty-state prompt and a RecyclerView of photos,
 * depending on whether the given list is empty. Taps on the edit label and on the empty layout are
 * debounced and passed to lambdas the caller assigns. Each showData call builds a fresh
 * CardPhotoAdapter. Tapping a photo opens a preview activity for that photo's Uri.
 */
package ui.businesscard.holders

import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenlenex.hxxfapp.R
import app.businesscard.adapter.CardPhotoAdapter
import app.util.DebouncedClickListener
import com.fenlenex.hxxfapp.ui.businesscard.PhotoPreviewActivity

class CardPhotoHolder(val rootView: View) {

    private val editLabel = rootView.findViewById<TextView>(R.id.tv_edit)

    private val editIcon = rootView.findViewById<ImageView>(R.id.iv_edit)

    private val emptyLayout = rootView.findViewById<LinearLayout>(R.id.ll_empty)

    private val contentList = rootView.findViewById<RecyclerView>(R.id.rv_content)

    /**
     * Set only by showData; reading it before the first call throws.
     */
    private lateinit var mAdapter : CardPhotoAdapter

    private lateinit var dataWithId : MutableList<Pair<String, Uri>>

    var onEditClick : (() -> Unit)? = null
    var onEmptyClick : (() -> Unit)? = null

    init {
        editLabel.setOnClickListener(DebouncedClickListener {
            onEditClick?.invoke()
        })

        emptyLayout.setOnClickListener(DebouncedClickListener {
            onEmptyClick?.invoke()
        })
    }

    /**
     * With an empty list, the prompt shows and the edit controls and list are hidden. With one or
     * more items, it is the other way round.
     */
    fun showData(dataWithId : List<Pair<String, Uri>>, context : Activity) {
        if (dataWithId.isEmpty()) {
            editLabel.visibility = View.GONE
            editIcon.visibility = View.GONE
            emptyLayout.visibility = View.VISIBLE
            contentList.visibility = View.GONE
        } else {
            editLabel.visibility = View.VISIBLE
            editIcon.visibility = View.VISIBLE
            emptyLayout.visibility = View.GONE
            contentList.visibility = View.VISIBLE
        }

        // This field holds a copy. The adapter and the click handler below use the parameter,
        // which shadows the field.
        this.dataWithId = mutableListOf()
        this.dataWithId.addAll(dataWithId)

        mAdapter = CardPhotoAdapter(dataWithId)
        // The position indexes the same list the adapter was given, so tapping the third item
        // previews dataWithId[2].second. The Activity passed in is the one that starts the
        // preview.
        mAdapter.setOnPhotoClick { position, view ->
            PhotoPreviewActivity.startFromActivity(
                context,
                dataWithId[position].second
            )

        }
        contentList.adapter = mAdapter
    }
}
