/*
 * Makes links and phone numbers in chat text clickable and coloured without underline. URLs are
 * found first and spanned. Phone matches overlapping any URL are skipped, so a number inside a
 * link opens the link. Each span passes its matched text to the matching callback.
 */
package app.util

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * 聊天文本: 链接与电话号码着色并可点击(电话 -> [buildLinkText] 的 onPhoneClick, 链接 -> onUrlClick)
 */
object LinkTextBuilder {

    private val URL = Regex("(?:[Hh][Tt][Tt][Pp][Ss]?://)?(?:[A-Za-z0-9-]+\\.)+[A-Za-z]{2,}(?::\\d+)?(?:/[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]*)?")

    /**
     * Matches 11 digits starting with 1 and then 3–9, or 0 plus 2–3 digits, an optional hyphen and
     * 7–8 digits; the lookarounds reject numbers embedded in a longer digit run.
     */
    private val PHONE = Regex("(?<!\\d)(?:1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8})(?!\\d)")

    fun buildLinkText(
        text: String,
        urlColor: Int,
        phoneColor: Int,
        onPhoneClick: (String) -> Unit,
        onUrlClick: (String) -> Unit
    ): CharSequence {
        val spannable = SpannableString(text)
        val urls = URL.findAll(text).filter { it.value.any(Char::isLetter) }.toList()
        // IntRange.last is inclusive while setSpan's end is exclusive, hence +1. For example, a
        // match at 5..15 spans 5 to 16.
        urls.forEach { spannable.setSpan(LinkSpan(it.value, urlColor, onUrlClick), it.range.first, it.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        // Two ranges overlap when each starts before the other ends. For example,
        // "a.cn/13812345678" yields only the URL span.
        PHONE.findAll(text).filter { phone -> urls.none { it.range.first <= phone.range.last && phone.range.first <= it.range.last } }.forEach {
            spannable.setSpan(LinkSpan(it.value, phoneColor, onPhoneClick), it.range.first, it.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }

    private class LinkSpan(private val value: String, private val color: Int, private val onClick: (String) -> Unit) : ClickableSpan() {
        override fun onClick(widget: View) = onClick(value)

        override fun updateDrawState(ds: TextPaint) {
            ds.color = color
            // Clearing the underline overrides ClickableSpan's default link style; only the colour
            // marks the link.
            ds.isUnderlineText = false
        }
    }
}
