/*
 * Handles a start date picked for the get-time filter. It logs the raw timestamp, stores a shifted
 * start on the fragment's filterType, and shows that date in the start label or blanks the label.
 * It then clears the selected state of both get-time labels.
 */
package com.fenlenex.hxxfapp.ui.client

import android.widget.TextView
import com.fenlenex.hxxfapp.R
import app.attributes.logInfo
import java.util.Date

class TimeStartPickerCallback(private val fragment: ClueFilterFragment) : (Long) -> Unit {
    fun applyStartTime(ts: Long) {
        logInfo("showTimePickerDialog ts = $ts", "ClueFilterFrag")
        // The start is set one day less one second (86399000 ms) before ts, so ts 86400000 stores
        // 1000.
        fragment.filterType.getTimeScopeStart = ts - 86400000 + 1000
        val timeStart = fragment.filterType.getTimeScopeStart
        val getDateView = fragment.findCachedView(R.id.tvGetTimeStart) as TextView
        // Timestamps before -28800000L mean that no date is set
        if (timeStart < -28800000L) {
            getDateView.text = null
        } else {
            getDateView.text = fragment.dateFormat.format(Date(fragment.filterType.getTimeScopeStart))
        }
        (fragment.findCachedView(R.id.tvGetTimeStart) as TextView).isSelected = false
        (fragment.findCachedView(R.id.tvGetTimeEnd) as TextView).isSelected = false
    }

    override fun invoke(ts: Long) {
        applyStartTime(ts)
    }
}
