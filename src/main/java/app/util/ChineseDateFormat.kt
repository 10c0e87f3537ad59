/*
 * Formats a date as Chinese text relative to the current time. SimpleDateFormat first renders the
 * year, month-day and time parts joined by spaces, and then only the parts that are needed are
 * kept. A date on the same day shows just the time, the day before adds 昨天, and two to six days
 * back in the same week shows a weekday name. Older dates show month-day, and dates in another
 * year show year plus month-day. The part patterns must not contain spaces, because the rendered
 * text is split on spaces.
 */
package app.util

import java.text.FieldPosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The three part patterns are joined with single spaces, so the default constructor gives the
 * pattern "yyyy年 M月d日 HH:mm".
 */
class ChineseDateFormat(private val format: String, yearFormat: String?, dateFormat: String?, timeFormat: String?):SimpleDateFormat(String.format(locale,"%s %s %s",yearFormat,dateFormat,timeFormat), locale) {

    constructor():this("%s","yyyy年","M月d日","HH:mm")

    constructor(yearFormat: String?, dateFormat: String?, timeFormat: String?):this("%s",yearFormat,dateFormat,timeFormat)

    override fun format(date: Date, toAppendTo: StringBuffer, pos: FieldPosition): StringBuffer {
        // super.format sets this.calendar to the date, and the field reads below depend on that.
        // toAppendTo is expected to start empty, because the whole buffer is split and then
        // cleared as if it held only this date.
        super.format(date, toAppendTo, pos)
        val calendar = this.calendar
        val now = Calendar.getInstance()
        val hour = calendar[Calendar.HOUR_OF_DAY]
        val dayPeriod = if (hour == 12) dayPeriodNames[0] else dayPeriodNames[hour / 6 + 1]
        // Index 0 of the split is the year text, index 1 the month-day and index 2 the time, such
        // as 14:05.
        val timeText = toAppendTo.toString().split(" ").toTypedArray()[2]
        val dateText =
                toAppendTo.toString().split(" ").toTypedArray()[1] + " " + timeText
        // The year is joined to the month-day with no space between them.
        val completeText =
                toAppendTo.toString().split(" ").toTypedArray()[0] + dateText
        toAppendTo.delete(0, toAppendTo.length)
        if (now[Calendar.YEAR] != calendar[Calendar.YEAR]) {
            toAppendTo.append(completeText)
        } else {
            if (now[Calendar.MONTH] != calendar[Calendar.MONTH]) {
                toAppendTo.append(dateText)
            } else {
                // This is the day gap within the same month. For example, today the 10th and a
                // date on the 8th gives 2. Future dates give a negative gap and fall to the
                // month-day branch.
                when (now[Calendar.DAY_OF_MONTH] - calendar[Calendar.DAY_OF_MONTH]) {
                    0 -> toAppendTo.append(timeText)
                    1 -> {
                        toAppendTo.append("昨天 ")
                        toAppendTo.append(timeText)
                    }
                    // The weekday is used only when the date is in the same WEEK_OF_MONTH and is
                    // not a Sunday. Otherwise the month-day is shown.
                    2, 3, 4, 5, 6 -> if (calendar[Calendar.WEEK_OF_MONTH] != now[Calendar.WEEK_OF_MONTH] || calendar[Calendar.DAY_OF_WEEK] == Calendar.SUNDAY) {
                        toAppendTo.append(dateText)
                    } else {
                        // DAY_OF_WEEK is 1 for Sunday, so subtracting 1 indexes weekdayNames
                        // starting from 周日.
                        toAppendTo.append(weekdayNames[calendar[Calendar.DAY_OF_WEEK] - 1])
                        toAppendTo.append(' ')
                        toAppendTo.append(timeText)
                    }
                    else -> toAppendTo.append(dateText)
                }
            }
        }
        val length = toAppendTo.length
        // The chosen text is wrapped in the format template. With the default "%s" it stays
        // unchanged.
        val appendText = String.format(locale, format, toAppendTo.toString())
        toAppendTo.append(appendText)
        // The wrapped text was appended after the plain text, and deleting the first length
        // characters leaves only the wrapped text in the same buffer.
        toAppendTo.delete(0, length)
        return toAppendTo
    }

    companion object {
        private val locale = Locale.CHINA
        private val weekdayNames = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
        private val dayPeriodNames = arrayOf("中午", "凌晨", "早上", "下午", "晚上")
    }

}
