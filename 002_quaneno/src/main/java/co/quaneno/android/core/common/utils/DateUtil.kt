package co.quaneno.android.core.common.utils

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

val UTC: TimeZone = TimeZone.getTimeZone("UTC")

const val ISO_FORMAT = "yyyy-MM-dd"
const val ISO_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
const val ISO_DATETIME_MILLIS_UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

/**
 * Locale.US keeps digits and pattern output stable whatever the device locale. A fresh
 * SimpleDateFormat per call avoids sharing a non-thread-safe instance.
 */
private fun wireDateFormat(pattern: String, timeZone: TimeZone = UTC): SimpleDateFormat =
    SimpleDateFormat(pattern, Locale.US).apply { this.timeZone = timeZone }

/** Formats the date in "YYYY-MM-DD" using UTC. */
fun Date.toIsoString(): String =
    wireDateFormat(ISO_FORMAT).format(this)

/** Wire timestamp: ISO 8601, UTC (Z), 3-digit ms. */
fun Date.toDeviceTimestamp(): String =
    wireDateFormat(ISO_DATETIME_MILLIS_UTC_FORMAT).format(this)

/**
 * Formats the date in user-facing MEDIUM locale style, always with a 4-digit year.
 *
 * Uses the device's default locale — this is display, so it must match the user's locale. The pattern
 * comes from `DateFormat.getDateInstance(MEDIUM)`, but a 2-digit year is normalized to 4 so the year
 * is always shown in full. The year token is matched with a word boundary so an existing "yyyy"
 * is left untouched.
 */
fun Date.toLocalizedShortDate(): String {
    val shortFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
    return if (shortFormat is SimpleDateFormat) {
        // The word boundary matches only a standalone "yy": "d MMM yy" becomes "d MMM yyyy", while
        // "yyyy" has no inner boundary and is left as is.
        val withFourDigitYear = shortFormat.toPattern().replace(Regex("\\byy\\b"), "yyyy")
        SimpleDateFormat(withFourDigitYear, Locale.getDefault()).format(this)
    } else {
        // Non-SimpleDateFormat instances are used unchanged, so the year may still show as two
        // digits.
        shortFormat.format(this)
    }
}

/**
 * Formats the date with the specified pattern and time zone.
 * If no pattern is provided, defaults to "yyyy-MM-dd'T'HH:mm:ss". If no time zone is provided, uses the device default.
 */
fun Date.toStringFormat(format: String? = null, timeZone: TimeZone? = null): String =
    wireDateFormat(format ?: ISO_DATETIME_FORMAT, timeZone ?: TimeZone.getDefault()).format(this)

/**
 * Parses "yyyy-MM-dd'T'HH:mm:ss" (device time zone by default) into [Date].
 * Returns null if [this] is unparseable.
 */
fun String.toDate(timeZone: TimeZone? = null, dateFormat: String? = null): Date? = try {
    wireDateFormat(dateFormat ?: ISO_DATETIME_FORMAT, timeZone ?: TimeZone.getDefault()).parse(this)
} catch (e: Exception) {
    e.printStackTrace()
    null
}

fun Long.toDateString(
    timeZone: TimeZone? = null,
    dateFormat: String? = null
): String = wireDateFormat(dateFormat ?: ISO_DATETIME_FORMAT, timeZone ?: TimeZone.getDefault()).format(Date(this))

/**
 * With the UTC default, XXX prints "Z", so 0L gives "1970-01-01T00:00:00.000Z". Other zones print
 * an offset such as "+02:00".
 */
fun Long.toIso8601String(zoneId: ZoneId? = null): String {
    val instant = Instant.ofEpochMilli(this)
    val finalZone = zoneId ?: ZoneOffset.UTC
    val formatter = DateTimeFormatter
        .ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
        .withZone(finalZone)
    return formatter.format(instant)
}

/**
 * Parses "yyyy-MM-dd'T'HH:mm:ss" in UTC and returns epoch milliseconds.
 * Returns null if [this] is unparseable.
 *
 * It never falls back to the device clock.
 */
fun String.toUtcLong(): Long? = try {
    // Unparseable input throws and is caught, giving null. Characters after the seconds are
    // ignored by parse.
    wireDateFormat(ISO_DATETIME_FORMAT, UTC).parse(this)?.time
} catch (e: Exception) {
    e.printStackTrace()
    null
}

/**
 * Returns the current date.
 * Returns a String in YYYY-MM-DD format by default
 */
fun currentDay(
    formatter: DateTimeFormatter? = null
): String {
    // Uses the device zone, so near midnight this day can differ from the UTC day.
    val currentDate = LocalDate.now()
    val finalFormatter = formatter ?: DateTimeFormatter.ISO_LOCAL_DATE
    return currentDate.format(finalFormatter)
}

/**
 * Converts a timestamp long to a day string with the specified format.
 * Returns a String in YYYY-MM-DD format by default
 */
fun Long.getDay(
    formatter: DateTimeFormatter? = null
): String {
    // Converts in the device zone, so the same instant can map to different days on different
    // devices.
    val date = Instant.ofEpochMilli(this)
        .atZone(ZoneId.systemDefault())
    val finalFormatter = formatter ?: DateTimeFormatter.ISO_LOCAL_DATE
    return date.format(finalFormatter)
}

/**
 * Returns a String in YYYY-MM-DD format
 */
fun daysBefore(
    currentDay: String,
    minusDays: Int
): String {
    val formatter = DateTimeFormatter.ISO_LOCAL_DATE
    // currentDay must be ISO "yyyy-MM-dd", or parse throws. A negative minusDays moves forward:
    // ("2024-03-01", 1) gives "2024-02-29".
    return LocalDate.parse(currentDay, formatter).minusDays(minusDays.toLong()).format(formatter)
}

/**
 * Returns epoch ms for 00:01 local time, one minute past the zone's start of that day.
 */
fun String.startOfDay() = LocalDate.parse(this).atStartOfDay(ZoneId.systemDefault()).plusMinutes(1).toInstant().toEpochMilli()

/**
 * Checks if a given Calendar instance represents a time between 11 PM and 6 AM,
 * with optional configurable hours.
 *
 * This function uses the 24-hour clock format for time comparisons.
 *
 * @param nightStartHour The hour (0-23) when night time starts. Defaults to 23 (11 PM).
 * @param nightEndHour The hour (0-23) when night time ends. Defaults to 6 (6 AM).
 * @param calendar The Calendar instance to evaluate. Defaults to the current Calendar instance.
 *
 * @return True if the Calendar instance represents a time between the specified [nightStartHour] and [nightEndHour],
 *         False otherwise.
 */
fun isNightTime(
    nightStartHour: Int = 23,
    nightEndHour: Int = 6,
    calendar: Calendar = Calendar.getInstance()
): Boolean {
    // The OR form assumes the window crosses midnight (start after end). With the defaults, hours
    // 23 through 5 are night and 6:00 is not.
    return calendar.get(Calendar.HOUR_OF_DAY) >= nightStartHour || calendar.get(Calendar.HOUR_OF_DAY) < nightEndHour
}
