/*
 * Binds a business-card record to a card layout and renders that card to a bitmap. Callers pass a
 * BusinessCard to showCard or showCardWithHeaderRes. Each of these sets a flag or resource, then
 * assigns the holder's observable properties in turn, and each property's observer pushes its
 * value into the matching view, with blank text shown as a placeholder. The header observer reads
 * those flags to pick a fallback image. getCardBitmap draws the card view lazily and caches the
 * result weakly, and showing a new card drops that cache so the next call redraws.
 */
package ui.businesscard.holders

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.drawToBitmap
import app.attributes.logDebug
import com.fenlenex.hxxfapp.R
import com.shehuan.niv.NiceImageView
import com.bumptech.glide.Glide
import java.lang.ref.WeakReference
import kotlin.properties.Delegates

/**
 * isDefault only picks the starting values of the text properties, which the change-checking
 * observers compare new values against; nothing is written to the views at construction.
 */
class BusinessCardViewHolder(rootView: View, isDefault: Boolean) {
    val root = rootView
    private val cardContainer =
        rootView.findViewById<ConstraintLayout>(R.id.cl_card_container)

    private val cardView = rootView.findViewById<CardView>(R.id.cv_business_card)

    val headerImage: NiceImageView =
        rootView.findViewById<NiceImageView>(R.id.niv_header)

    val companyText: TextView =
        rootView.findViewById<TextView>(R.id.tv_company)

    val nameText: TextView =
        rootView.findViewById<TextView>(R.id.tv_name)

    val positionText: TextView =
        rootView.findViewById<TextView>(R.id.tv_position)

    val phoneText: TextView =
        rootView.findViewById<TextView>(R.id.tv_phone)

    val emailText: TextView =
        rootView.findViewById<TextView>(R.id.tv_email)

    val addressText: TextView =
        rootView.findViewById<TextView>(R.id.tv_address)


    /**
     * Set by showCard before header is assigned; picks the business header image as the fallback
     * when no custom resource is in effect.
     */
    private var showBusinessHeader = false
    /**
     * Set true by showCardWithHeaderRes and not cleared by showCard, so once set, defaultHeaderRes
     * takes precedence over showBusinessHeader.
     */
    private var hasHeaderRes = false

    /**
     * Held weakly so the garbage collector may reclaim the drawn card; getCardBitmap redraws when
     * it is gone.
     */
    private var cardBitmap: WeakReference<Bitmap>? = null
    /**
     * The previous card's bitmap, kept only so recycleBitmaps can release it after a new card is
     * shown.
     */
    private var oldBitmap: WeakReference<Bitmap>? = null

    /**
     * 显示的图片资源
     * */
    private var defaultHeaderRes = R.drawable.ic_header_default

    /**业务名片*/
    data class BusinessCard constructor(
        var company: String = "示例",
        var header: Uri = Uri.EMPTY,
        var name: String = "小例",
        var position: String = "示例服务官",
        var phone: String = "12345678901",
        var email: String = "contact@mail.example",
        var address: String = "示例省示例市示例区示例街道",
        var wx: String = "",
    ) {

        /**
         * createEmpty returns a fresh instance on each call, whereas DEFAULT and EMPTY are shared
         * instances whose var fields any holder of them can change.
         */
        companion object {
            fun createEmpty() = BusinessCard("", Uri.EMPTY, "", "", "", "", "", "")

            val DEFAULT =
                BusinessCard(
                    "示例",
                    Uri.EMPTY,
                    "小例",
                    "示例服务官",
                    "12345678901",
                    "contact@mail.example",
                    "示例省示例市示例区示例街道",
                    ""
                )
            val EMPTY = BusinessCard("", Uri.EMPTY, "", "", "", "", "", "")
        }
    }


    /**名片信息*/
    var company: String by Delegates.observable(
        (if (isDefault) BusinessCard.DEFAULT else BusinessCard.EMPTY).company
    ) { _, _, newValue ->
        if (newValue.isBlank()) {
            // A blank company hides the line entirely instead of showing the placeholder used by
            // the other fields.
            companyText.visibility = View.GONE
        } else {
            companyText.visibility = View.VISIBLE
            companyText.text = newValue
        }
    }

    /**
     * Unlike the text properties, this observer reacts to every assignment, even of the same Uri,
     * and picks the fallback in this order: custom resource, business image, default drawable.
     */
    var header: Uri by Delegates.observable(Uri.EMPTY) { _, oldValue, newValue ->
        logDebug("observable header newValue = $newValue, oldValue = $oldValue")
        // With no Uri, the fallback image is set directly without going through Glide.
        if (newValue == Uri.EMPTY) {
            if (hasHeaderRes) {
                headerImage.setImageResource(defaultHeaderRes)
            } else {
                if (showBusinessHeader) {
                    headerImage.setImageResource(R.mipmap.ic_card_header_business)
                } else {
                    headerImage.setImageResource(R.drawable.ic_header_default)
                }

            }
        } else {
            if (hasHeaderRes) {
                // The same fallback serves as the placeholder while loading and as the image on
                // load failure.
                Glide.with(root.context)
                    .load(newValue)
                    .placeholder(defaultHeaderRes)
                    .error(defaultHeaderRes)
                    .into(headerImage)
            } else {
                if (showBusinessHeader) {
                    Glide.with(root.context)
                        .load(newValue)
                        .placeholder(R.mipmap.ic_card_header_business)
                        .error(R.mipmap.ic_card_header_business)
                        .into(headerImage)
                } else {
                    Glide.with(root.context)
                        .load(newValue)
                        .placeholder(R.drawable.ic_header_default)
                        .error(R.drawable.ic_header_default)
                        .into(headerImage)
                }
            }
        }
    }

    var name: String by Delegates.observable(
        (if (isDefault) BusinessCard.DEFAULT else BusinessCard.EMPTY).name
    ) { _, oldValue, newValue ->
        logDebug("observable name newValue = $newValue, oldValue = $oldValue")
        // Writes the view only on change, so showing the same name again skips the text update.
        if (newValue != oldValue) {
            nameText.text = newValue.orPlaceholder()
        }
    }

    var position: String by Delegates.observable(
        (if (isDefault) BusinessCard.DEFAULT else BusinessCard.EMPTY).position
    ) { _, oldValue, newValue ->
        if (newValue != oldValue) {
            positionText.text = newValue.orPlaceholder()
        }
    }

    var phone: String by Delegates.observable(
        (if (isDefault) BusinessCard.DEFAULT else BusinessCard.EMPTY).phone
    ) { _, oldValue, newValue ->
        if (newValue != oldValue) {
            phoneText.text = newValue.orPlaceholder()
        }
    }

    var email: String by Delegates.observable(
        (if (isDefault) BusinessCard.DEFAULT else BusinessCard.EMPTY).email
    ) { _, oldValue, newValue ->
        if (newValue != oldValue) {
            emailText.text = newValue.orPlaceholder()
        }
    }

    var address: String by Delegates.observable(
        (if (isDefault) BusinessCard.DEFAULT else BusinessCard.EMPTY).address
    ) { _, oldValue, newValue ->
        if (newValue != oldValue) {
            addressText.text = newValue.orPlaceholder()
        }
    }

    /**
     * Returns the cached render while it is still reachable and not recycled, otherwise draws
     * cardView anew; drawToBitmap throws if the view has not been laid out yet.
     */
    fun getCardBitmap(): Bitmap {
        var bitmap: Bitmap? = cardBitmap?.get()

        // Redraw the card when the cached bitmap is gone or recycled
        if (bitmap == null || bitmap.isRecycled) {
            bitmap = cardView.drawToBitmap()
            cardBitmap = WeakReference(bitmap)
        }
        return bitmap
    }

    /**
     * Recycles both the previous and the current bitmap if they are still reachable; any bitmap
     * returned earlier by getCardBitmap becomes unusable, and the next call redraws because the
     * cache then reports recycled.
     */
    fun recycleBitmaps() {
        oldBitmap?.get()?.let { old ->
            if (!old.isRecycled)
                old.recycle()
        }

        cardBitmap?.get()?.let { newBitmap ->
            if (!newBitmap.isRecycled)
                newBitmap.recycle()
        }
    }

    fun showCard(data: BusinessCard, showBusinessHeader: Boolean) {
        logDebug("showBusinessCard data = $data")
        // Must precede the header assignment, whose observer reads this flag.
        this.showBusinessHeader = showBusinessHeader
        // Keeps the prior oldBitmap when nothing was drawn since the last show, so recycleBitmaps
        // can still reach it; clearing cardBitmap forces a redraw with the new data.
        oldBitmap = cardBitmap ?: oldBitmap
        cardBitmap = null
        company = data.company
        header = data.header
        name = data.name
        position = data.position
        phone = data.phone
        email = data.email
        address = data.address
    }

    fun showCardWithHeaderRes(data: BusinessCard, headerRes: Int) {
        logDebug("showBusinessCard data = $data")
        hasHeaderRes = true
        oldBitmap = cardBitmap ?: oldBitmap
        cardBitmap = null
        // Set before header so the header observer uses the new resource as its placeholder and
        // error image.
        this.defaultHeaderRes = headerRes
        company = data.company
        header = data.header
        name = data.name
        position = data.position
        phone = data.phone
        email = data.email
        address = data.address
    }
}
