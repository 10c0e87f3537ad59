/*
 * Handles an end date picked for the get-time filter. It logs the raw timestamp, stores an
 * adjusted end on the fragment's filterType, and shows that date in the end label or blanks the
 * label. It then unselects both get-time labels.
 */
package com.fenlenex.hxxfapp.ui.client

import android.widget.TextView
import com.fenlenex.hxxfapp.R
import app.attributes.logInfo
import java.util.Date

class TimeEndPickerCallback(private val fragment: ClueFilterFragment) : (Long) -> Unit {
    fun applyEndTime(ts: Long) {
        logInfo("showTimePickerDialog ts = $ts", "ClueFilterFrag")
        // The end is pushed 999 ms past ts, so ts 5000 stores 5999.
        fragment.filterType.getTimeScopeEnd = ts + 999
        val timeEnd = fragment.filterType.getTimeScopeEnd
        val getDateView = fragment.findCachedView(R.id.tvGetTimeEnd) as TextView
        // Timestamps before -28800000L mean that no date is set
        if (timeEnd < -28800000L) {
            getDateView.text = null
        } else {
            getDateView.text = fragment.dateFormat.format(Date(fragment.filterType.getTimeScopeEnd))
        }
        (fragment.findCachedView(R.id.tvGetTimeStart) as TextView).isSelected = false
        (fragment.findCachedView(R.id.tvGetTimeEnd) as TextView).isSelected = false
    }

    override fun invoke(ts: Long) {
        applyEndTime(ts)
    }
}
