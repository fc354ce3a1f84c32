/*
 * Date helpers for UTC timestamp formatting and parsing, formatting by any pattern, and day
 * offsets returned as UTC timestamps.
 */
package co.quaneno.android.core.internal.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal fun Date.toRFC3339(): String {
    val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
    fmt.timeZone = TimeZone.getTimeZone("UTC")
    return fmt.format(this)
}

internal fun String.toDate(): Date? {
    return try {
        // The pattern stops at seconds, so any trailing text such as the Z is ignored, and
        // unparseable input returns null.
        val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        fmt.timeZone = TimeZone.getTimeZone("UTC")
        fmt.parse(this)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

internal fun Date.toString(format: String): String {
    val fmt = SimpleDateFormat(format, Locale.getDefault())
    return fmt.format(this)
}

internal fun Date.toFutureByDays(days: Int?): String? {
    // Null, zero or negative days give null rather than today's timestamp.
    if (days == null || days <= 0) return null

    val cal = Calendar.getInstance()
    cal.time = this
    cal.add(Calendar.DAY_OF_MONTH, days)

    return cal.time.toRFC3339()
}
