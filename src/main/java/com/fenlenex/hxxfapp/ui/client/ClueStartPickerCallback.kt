/*
 * Takes the start date chosen in a picker and stores a shifted value as the clue time scope start
 * on the fragment's filter. It then refreshes the clue start-date label and unselects both clue
 * date labels.
 */
package com.fenlenex.hxxfapp.ui.client

import android.widget.TextView
import com.fenlenex.hxxfapp.R
import java.util.Date

class ClueStartPickerCallback(private val fragment: ClueFilterFragment) : (Long) -> Unit {
    fun applyClueStartTime(ts: Long) {
        // The start is set one day less one second (86399000 ms) before ts, so ts 86400000 stores
        // 1000.
        fragment.filterType.clueTimeScopeStart = ts - 86400000 + 1000
        val timeStart = fragment.filterType.clueTimeScopeStart
        // Timestamps before -28800000L mean that no date is set
        (fragment.findCachedView(R.id.tvClueTimeStart) as TextView).text =
            if (timeStart < -28800000L) null
            else fragment.dateFormat.format(Date(fragment.filterType.clueTimeScopeStart))
        (fragment.findCachedView(R.id.tvClueTimeStart) as TextView).isSelected = false
        (fragment.findCachedView(R.id.tvClueTimeEnd) as TextView).isSelected = false
    }

    override fun invoke(ts: Long) {
        applyClueStartTime(ts)
    }
}
