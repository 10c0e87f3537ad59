/*
 * Creates a new year-month-day formatter in the default locale on every call, so no instance is
 * shared.
 */
package com.fenlenex.hxxfapp.ui.client

import java.text.SimpleDateFormat
import java.util.Locale

object DateFormatProvider : () -> SimpleDateFormat {
    override fun invoke(): SimpleDateFormat {
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    }
}
