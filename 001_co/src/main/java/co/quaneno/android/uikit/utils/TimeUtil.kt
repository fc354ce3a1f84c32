/*
 * Formats dates and timers as display strings. Both Date extensions print a medium date with
 * four-digit years plus a time of day, in the given time zone or the device default. The
 * toDisplayTime functions print zero-padded mm:ss using OSTTheme.effectiveLocale. The String
 * variant moves an "mm:ss" value by one second, so its output must be passed back in as the next
 * input. Every call builds new formatters, so calls share no state.
 */
package co.quaneno.android.uikit.utils

import android.content.Context
import co.quaneno.android.uikit.OSTTheme
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Formats the main parameter title using the provided time zone (defaults to device local).
 */
fun Date.toMainParamTitle(timeZone: TimeZone? = null, showDuration: Boolean = true): String {
    val tz = timeZone ?: TimeZone.getDefault()
    // The safe cast gives null when the locale's formatter is not a SimpleDateFormat, which
    // selects the fixed-pattern branch.
    val dateFormat = (DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()) as? SimpleDateFormat)
    val datePart = if (dateFormat != null) {
        val pattern = dateFormat.toPattern()
        // Only a standalone two-letter year is widened: "M/d/yy" becomes "M/d/yyyy", while "yyyy"
        // is left as it is.
        val adjusted = pattern.replace(Regex("\\byy\\b"), "yyyy")
        dateFormat.applyPattern(adjusted)
        dateFormat.timeZone = tz
        dateFormat.format(this)
    } else {
        val fallbackFormat = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
        fallbackFormat.timeZone = tz
        fallbackFormat.format(this)
    }
    val timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault())
    timeFormat.timeZone = tz
    val timePart = timeFormat.format(this)
    // When showDuration is false, only the date part is returned.
    return datePart + (if (showDuration) "| $timePart" else "")
}

/**
 * Formats the date/time using the default locale and the provided time zone (defaults to device local).
 */
fun Date.toLocalizedTimeString(
    context: Context,
    timeZone: TimeZone? = null,
): String {
    val tz = timeZone ?: TimeZone.getDefault()
    val locale = Locale.getDefault()
    val dateFormat = (DateFormat.getDateInstance(DateFormat.MEDIUM, locale) as? SimpleDateFormat)
    val datePart = if (dateFormat != null) {
        val pattern = dateFormat.toPattern()
        val adjusted = pattern.replace(Regex("\\byy\\b"), "yyyy")
        dateFormat.applyPattern(adjusted)
        dateFormat.timeZone = tz
        dateFormat.format(this)
    } else {
        val fallbackFormat = SimpleDateFormat("MMM dd, yyyy", locale)
        fallbackFormat.timeZone = tz
        fallbackFormat.format(this)
    }

    // The device's 24-hour setting chooses the pattern, so 14:05 prints as "14:05" or "2:05 PM".
    val pattern = if (android.text.format.DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm a"
    val timeFormat = SimpleDateFormat(pattern, locale)
    timeFormat.timeZone = tz
    val timePart = timeFormat.format(this)
    return "$datePart | $timePart"
}

/**
 * Accumulates drift and stalls when the caller stops ticking. Render from
 * `OSTRecordingWindow.remainingMillis()` and format with [Int.toDisplayTime] instead.
 */
@Deprecated(
    message = "Accumulates drift and stalls when the caller stops ticking. Render from " +
        "OSTRecordingWindow.remainingMillis() and format with Int.toDisplayTime() instead.",
)
fun String.toDisplayTime(countdown: Boolean? = false): String {
    val parts = this.split(":")
    if (parts.size != 2) {
        return emptyString()
    }
    // Input that does not split into two parts returns an empty string. Parts that are not numbers
    // make toInt throw.
    var minutes = parts[0].toInt()
    var seconds = parts[1].toInt()
    if (countdown == true) {
        // "01:00" counts down to "00:59", and "00:00" stays at "00:00".
        if (seconds == 0 && minutes > 0) {
            minutes -= 1
            seconds = 59
        } else if (seconds > 0) {
            seconds -= 1
        }
    } else {
        // "00:59" counts up to "01:00". Minutes have no upper cap.
        seconds++
        if (seconds >= 60) {
            seconds = 0
            minutes++
        }
    }
    return String.format(OSTTheme.effectiveLocale, "%02d:%02d", minutes, seconds)
}

fun Int.toDisplayTime(): String {
    // 125 seconds gives "02:05". Minutes are not wrapped into hours, so 3600 gives "60:00".
    val minutes = this / 60
    val seconds = this % 60
    return String.format(
        OSTTheme.effectiveLocale,
        "%02d:%02d",
        minutes,
        seconds,
    )
}

fun emptyString(): String {
    return ""
}
