/*
 * Takes the end date chosen in a picker and stores it as the clue time scope end on the fragment's
 * filter. It then refreshes the clue end-date label and clears the selected state of both clue
 * date labels.
 */
package com.fenlenex.hxxfapp.ui.client

import android.widget.TextView
import com.fenlenex.hxxfapp.R
import java.util.Date

class ClueEndPickerCallback(private val fragment: ClueFilterFragment) : (Long) -> Unit {
    fun applyClueEndTime(ts: Long) {
        // The stored end is 999 ms after the picked timestamp, so ts 1000 stores 1999.
        fragment.filterType.clueTimeScopeEnd = ts + 999
        val timeEnd = fragment.filterType.clueTimeScopeEnd
        // Timestamps before -28800000L mean that no date is set
        (fragment.findCachedView(R.id.tvClueTimeEnd) as TextView).text =
            if (timeEnd < -28800000L) null
            else fragment.dateFormat.format(Date(fragment.filterType.clueTimeScopeEnd))
        (fragment.findCachedView(R.id.tvClueTimeStart) as TextView).isSelected = false
        (fragment.findCachedView(R.id.tvClueTimeEnd) as TextView).isSelected = false
    }

    override fun invoke(ts: Long) {
        applyClueEndTime(ts)
    }
}
