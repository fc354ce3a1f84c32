/*
 * Formats a Date as month, day, year, 12-hour time and zone name, in the given time zone or the
 * device default when null.
 */
package co.quaneno.android.uikit.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun Date.toWalkScoreTitle(timeZone: TimeZone? = null): String {
    val dateFormat = SimpleDateFormat("MMM dd, yyyy | h:mma (z)", Locale.getDefault())
    dateFormat.timeZone = timeZone ?: TimeZone.getDefault()
    return dateFormat.format(this)
}
