/*
 * After a 200 ms pause, shows the holder's expand layout only if its expandable text renders more
 * than three lines, otherwise removes it; the class is a suspend function value so a coroutine can
 * run it.
 */
package ui.businesscard.holders

import android.view.View
import android.widget.TextView
import com.fenlenex.hxxfapp.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class ExpandVisibilityTask(private val holder: PersonalIntroViewHolder) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // TextView.lineCount is 0 until layout has run, so reading it immediately would always
        // hide the control.
        delay(200L)
        // Show the expand control only when the intro text exceeds three lines
        val hint = holder.expandableTextView.findViewById<TextView>(R.id.expandable_text)
        if (hint.lineCount > 3) {
            holder.expandLayout.visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE, so short intros take no space for the control.
            holder.expandLayout.visibility = View.GONE
        }
    }
}
