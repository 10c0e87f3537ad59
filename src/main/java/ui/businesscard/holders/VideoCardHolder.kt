/*
 * Shows a single-video section: a cover image with a play icon when a cover Uri is set, or an
 * empty-state prompt otherwise. The edit label, empty layout and play icon each take debounced
 * clicks and pass them to lambdas the caller assigns. The cover is loaded with Glide into a
 * NiceImageView, and the request is tied to rootView.
 */
package ui.businesscard.holders

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.fenlenex.hxxfapp.R
import app.attributes.logDebug
import app.util.DebouncedClickListener
import com.shehuan.niv.NiceImageView

class VideoCardHolder(val rootView: View) {

    private val editLabel = rootView.findViewById<TextView>(R.id.tv_edit)

    private val editIcon = rootView.findViewById<ImageView>(R.id.iv_edit)

    private val emptyLayout = rootView.findViewById<LinearLayout>(R.id.ll_empty)

    private val contentLayout = rootView.findViewById<ConstraintLayout>(R.id.cl_content)

    private val coverImage = rootView.findViewById<NiceImageView>(R.id.niv_cover)

    private val playIcon = rootView.findViewById<ImageView>(R.id.iv_play)

    var onEditClick : (() -> Unit)? = null
    var onEmptyClick : (() -> Unit)? = null
    var onPlayClick : (() -> Unit)? = null

    init {
        editLabel.setOnClickListener(DebouncedClickListener {
            onEditClick?.invoke()
        })

        emptyLayout.setOnClickListener(DebouncedClickListener {
            onEmptyClick?.invoke()
        })

        playIcon.setOnClickListener(DebouncedClickListener {
            onPlayClick?.invoke()
        })
    }

    /**
     * The default Uri.EMPTY means that no video is set. showMyVideo treats it as the empty state.
     */
    data class MyVideo(
        var cover: Uri = Uri.EMPTY,
    )

    fun showMyVideo(data : MyVideo) {
        logDebug("showMyVideo uri = ${data.cover}")
        /**
         * Only a cover equal to Uri.EMPTY selects the empty state. Any other Uri shows the content
         * layout, even if Glide later fails to load it.
         */
        if (data.cover == Uri.EMPTY) {
            editLabel.visibility = View.GONE
            editIcon.visibility = View.GONE
            emptyLayout.visibility = View.VISIBLE
            contentLayout.visibility = View.GONE
        } else {
            editLabel.visibility = View.VISIBLE
            editIcon.visibility = View.VISIBLE
            emptyLayout.visibility = View.GONE
            contentLayout.visibility = View.VISIBLE
            // Glide loads only on this branch. When a later call takes the empty branch, the old
            // image stays in coverImage while it is hidden.
            Glide.with(rootView).load(data.cover).into(coverImage)
        }
    }
}
