package co.quaneno.android.uikit.utils

import android.content.Context
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Formats a [Date] instance into a human-readable parameter title string.
 *
 * Uses the given [timeZone] if provided; otherwise defaults to the system timezone.
 * Displays the date in medium style and (optionally) includes the time in short format.
 *
 * @param timeZone The timezone to use for formatting. Defaults to the system default.
 * @param showDuration If true, appends the formatted time (e.g. "| 10:30 AM") to the date.
 * @return A formatted string representing the date (and optionally the time).
 */
fun Date.toMainParamTitle(timeZone: TimeZone? = null, showDuration: Boolean = true): String {
    val tz = timeZone ?: TimeZone.getDefault()
    val dateFormat =
        DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()) as? SimpleDateFormat
    // Falls back to a fixed pattern when the locale's date format is not a SimpleDateFormat
    var result = dateFormat?.run {
        // Widens only a standalone two-digit year, e.g. "dd.MM.yy" becomes "dd.MM.yyyy". Patterns
        // already using "y" or "yyyy" are left unchanged.
        applyPattern(toPattern().replace(Regex("\\byy\\b"), "yyyy"))
        this.timeZone = tz
        format(this@toMainParamTitle)
    } ?: SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).run {
        this.timeZone = tz
        format(this@toMainParamTitle)
    }

    val timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault())
    timeFormat.timeZone = tz
    val formattedTime = timeFormat.format(this)

    if (showDuration) result += " | $formattedTime"

    return result
}

fun Date.toLocalizedTimeString(context: Context, timeZone: TimeZone? = null): String {
    val tz = timeZone ?: TimeZone.getDefault()
    val locale = Locale.getDefault()

    val dateFormat =
        DateFormat.getDateInstance(DateFormat.MEDIUM, locale) as? SimpleDateFormat
    // Falls back to a fixed pattern when the locale's date format is not a SimpleDateFormat
    val formattedDate = dateFormat?.run {
        applyPattern(toPattern().replace(Regex("\\byy\\b"), "yyyy"))
        this.timeZone = tz
        format(this@toLocalizedTimeString)
    } ?: SimpleDateFormat("MMM dd, yyyy", locale).run {
        this.timeZone = tz
        format(this@toLocalizedTimeString)
    }

    // Follows the device's 12/24-hour setting rather than the locale's default time style.
    val timePattern =
        if (android.text.format.DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm a"
    val timeFormat = SimpleDateFormat(timePattern, locale)
    timeFormat.timeZone = tz
    val formattedTime = timeFormat.format(this)

    return "$formattedDate | $formattedTime"
}

/**
 * Converts a time string in "mm:ss" format into a formatted display string.
 *
 * @param countdown If true, returns the time counting down (one second earlier).
 *                  If false or null, returns the time counting up (one second later).
 * @return A string representing the adjusted time in "mm:ss" format, or an empty string if the input is invalid.
 */
fun String.toDisplayTime(countdown: Boolean? = false): String {
    val parts = this.split(":")

    if (parts.size != 2) {
        return emptyString()
    }

    // Non-numeric parts throw NumberFormatException. Only a wrong number of ':' separators returns
    // the empty string.
    var minutes = parts[0].toInt()
    var seconds = parts[1].toInt()

    if (countdown == true) {
        // Counting down stops at zero: "00:00" stays "00:00", and "02:00" becomes "01:59".
        if (seconds == 0 && minutes > 0) {
            minutes--
            seconds = 59
        } else if (seconds > 0) {
            seconds--
        }
    } else {
        // Counting up carries into minutes, e.g. "01:59" becomes "02:00". Minutes are never
        // capped.
        seconds++
        if (seconds >= 60) {
            seconds = 0
            minutes++
        }
    }

    return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
}

fun Pair<Long, Long>.getDatesBetween(zoneId: ZoneId): List<LocalDate> {
    val (startTimeMillis, endTimeMillis) = this

    val startDate = Instant.ofEpochMilli(startTimeMillis)
        .atZone(zoneId)
        .toLocalDate()

    val endDate = Instant.ofEpochMilli(endTimeMillis)
        .atZone(zoneId)
        .toLocalDate()

    val dates = mutableListOf<LocalDate>()
    var date = startDate
    // Both ends are inclusive and compared by calendar day in zoneId. A span shorter than a day
    // can still give two dates, and start after end gives an empty list.
    while (!date.isAfter(endDate)) {
        dates.add(date)
        date = date.plusDays(1)
    }
    return dates
}

fun Int.toDisplayTime(): String {
    // Minutes do not wrap into hours: 125 gives "02:05" and 3600 gives "60:00".
    val minutes = this / 60
    val seconds = this % 60
    return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
}
