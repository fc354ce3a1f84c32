package co.quaneno.android.core.internal.utils

import android.annotation.SuppressLint
import android.content.Context
import android.text.format.DateFormat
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

/**
 * Converts a [Date] object to an ISO string in `yyyy-MM-dd` format.
 * This function uses the default Locale.
 *
 * @return String representation of the date in `yyyy-MM-dd` format.
 */
fun Date.toIsoString(): String {
    // A fresh formatter per call avoids sharing SimpleDateFormat, which is not thread-safe. No
    // zone is set, so the day is taken in the device time zone.
    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    return formatter.format(this)
}

const val ISO_FORMAT = "yyyy-MM-dd"
val UTC: TimeZone = TimeZone.getTimeZone("UTC")

/**
 * Converts a [Date] object to a string in a specified format and time zone.
 *
 * @param format Optional. Defaults to `"yyyy-MM-dd'T'HH:mm:ss'Z'"`.
 * @param timeZone Optional. Defaults to `TimeZone.getDefault()`.
 * @return Formatted date string.
 */
fun Date.toStringFormat(
    format: String? = null,
    timeZone: TimeZone? = null
): String {
    val formatter = SimpleDateFormat(
        format ?: "yyyy-MM-dd'T'HH:mm:ss'Z'",
        Locale.US
    )
    // A null zone falls back to the device zone, so the same instant can format differently across
    // devices.
    formatter.timeZone =
        timeZone ?: TimeZone.getDefault()
    return formatter.format(this)
}

fun Date.toDeviceTimeString(
    context: Context,
    timeZone: TimeZone? = null,
    locale: Locale = Locale.getDefault()
): String {
    // Follows the user's 12/24-hour system setting rather than the locale's convention.
    val is24h = DateFormat.is24HourFormat(context)
    val pattern = if (is24h) "HH:mm" else "h:mm a"
    val formatter = SimpleDateFormat(pattern, locale).apply {
        this.timeZone = timeZone ?: TimeZone.getDefault()
    }
    return formatter.format(this)
}

/**
 * Parses a date string into a [Date] object.
 *
 * @param timeZone Optional. Defaults to `TimeZone.getDefault()`.
 * @param dateFormat Optional. Defaults to `"yyyy-MM-dd'T'HH:mm:ss"`.
 * @return [Date] object or `null` if parsing fails.
 */
@SuppressLint("SimpleDateFormat")
fun String.toDate(
    timeZone: TimeZone? = null,
    dateFormat: String? = null
): Date? {
    return try {
        val sdf = SimpleDateFormat(
            dateFormat ?: "yyyy-MM-dd'T'HH:mm:ss",
            Locale.getDefault()
        )
        sdf.timeZone =
            timeZone ?: TimeZone.getDefault()
        // Parsing starts at the beginning of the string and ignores trailing text. Unparseable
        // input raises ParseException, which becomes null below.
        sdf.parse(this)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * Calculates a future date from the current [Date] and converts it to a formatted string.
 *
 * @param timeUnit The calendar field to increment (e.g., [Calendar.HOUR], [Calendar.MINUTE]).
 * @param amount The amount of time to add.
 * @param timeZone Optional. Defaults to [TimeZone.getDefault].
 * @return Formatted future date string.
 */
fun Date.toFuture(
    timeUnit: Int,
    amount: Int,
    timeZone: TimeZone = TimeZone.getDefault()
): String {
    val calendar = Calendar.getInstance().apply { time = this@toFuture }
    // Any other field leaves the date unchanged. Calendar.HOUR adds whole hours, so adding 25
    // rolls into the next day.
    when (timeUnit) {
        Calendar.YEAR -> calendar.add(Calendar.YEAR, amount)
        Calendar.MONTH -> calendar.add(Calendar.MONTH, amount)
        Calendar.DAY_OF_MONTH -> calendar.add(Calendar.DAY_OF_MONTH, amount)
        Calendar.HOUR -> calendar.add(Calendar.HOUR, amount)
        Calendar.MINUTE -> calendar.add(Calendar.MINUTE, amount)
        Calendar.SECOND -> calendar.add(Calendar.SECOND, amount)
    }
    return calendar.time.toStringFormat(timeZone = timeZone)
}

/**
 * Calculates a future date from the current [Date] by adding hours and converts it to a formatted string.
 *
 * @param hours The number of hours to add. If `null` or not positive, returns `null`.
 * @param timeZone Optional. Defaults to [TimeZone.getDefault].
 * @return Formatted future date string, or `null` if [hours] is null or <= 0.
 */
fun Date.toFutureByHours(
    hours: Int?,
    timeZone: TimeZone = TimeZone.getDefault()
): String? {
    // Null, zero and negative hours all return null instead of the unchanged time.
    return if ((hours ?: 0) > 0) {
        toFuture(Calendar.HOUR, hours ?: 0, timeZone)
    } else null
}

/**
 * Extension function to convert a `Long` representing milliseconds to a formatted date string.
 *
 * @param timeZone Optional. Defaults to `TimeZone.getDefault()`.
 * @param dateFormat Optional. Defaults to `"yyyy-MM-dd'T'HH:mm:ss'Z'"`.
 * @return Formatted date string.
 */
@SuppressLint("SimpleDateFormat")
fun Long.toDateString(
    timeZone: TimeZone? = null,
    dateFormat: String? = null
): String {
    val date = Date(this)
    val formatter = SimpleDateFormat(
        dateFormat ?: "yyyy-MM-dd'T'HH:mm:ss'Z'",
        Locale.getDefault()
    )
    formatter.timeZone =
        timeZone ?: TimeZone.getDefault()
    return formatter.format(date)
}

/**
 * Extension function to format a `Long` representing milliseconds into a
 * human-readable duration string in "HH:mm:ss" format.
 *
 * @return Formatted duration string.
 */
fun Long.toDurationString(): String {
    // Integer division drops leftover milliseconds, and hours are not capped at 24. For example,
    // 3,723,500 ms gives "01:02:03" and 90,000,000 ms gives "25:00:00".
    val seconds = this / 1000
    val hours = seconds / 3600
    val minutes = seconds % 3600 / 60
    val secs = seconds % 60
    return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, secs)
}

/**
 * Extension function to convert a `Long` representing a timestamp in milliseconds to
 * a formatted ISO 8601 date-time string (`yyyy-MM-dd'T'HH:mm:ss.SSSXXX`) with the specified [ZoneId].
 *
 * @param zoneId The [ZoneId] to use for formatting. Defaults to [ZoneOffset.UTC].
 * @return ISO 8601 formatted date-time string.
 */
fun Long.toIso8601String(zoneId: ZoneId? = null): String {
    val instant = Instant.ofEpochMilli(this)
    val zone = zoneId ?: ZoneOffset.UTC
    // XXX prints "Z" for a zero offset and "+05:30" style otherwise. For example, 0L in UTC gives
    // "1970-01-01T00:00:00.000Z".
    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
        .withZone(zone)
    return formatter.format(instant)
}

/**
 * Converts a string in `"yyyy-MM-dd'T'HH:mm:ss"` format assumed to be in UTC
 * into its Unix timestamp in milliseconds.
 *
 * @return Unix timestamp in milliseconds or `null` if parsing fails.
 */
@SuppressLint("SimpleDateFormat")
fun String.toUtcLong(): Long? {
    val dateFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    // Fixing UTC keeps the result independent of the device zone.
    dateFormat.timeZone =
        TimeZone.getTimeZone("UTC")
    return try {
        dateFormat.parse(this)?.time
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * Converts a string starting with a `"yyyy-MM-dd'T'HH:mm:ss"` date-time
 * into a Unix timestamp in milliseconds, treating it in UTC.
 *
 * Any text after the seconds is ignored. Returns `null` if the string cannot be parsed.
 */
fun String.toUtcTimestamp(): Long? {
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
    return try {
        format.parse(this)?.time
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * Returns the current day as a string.
 *
 * @param formatter optional DateTimeFormatter; defaults to ISO_LOCAL_DATE (YYYY-MM-DD)
 */
fun currentDay(formatter: DateTimeFormatter? = null): String {
    val today = LocalDate.now()
    // LocalDate.now() reads the system default zone, so "today" follows the device clock and zone.
    val chosenFormatter = formatter ?: DateTimeFormatter.ISO_LOCAL_DATE
    return today.format(chosenFormatter)
}

/**
 * Extension function to format a `Long` millisec to a date
 *
 * @param formatter optional DateTimeFormatter; defaults to ISO_LOCAL_DATE (YYYY-MM-DD)
 */
fun Long.getDay(formatter: DateTimeFormatter? = null): String {
    // The day is taken in the system zone, so one timestamp can map to different days on devices
    // in different zones.
    val localDate = Instant.ofEpochMilli(this).atZone(ZoneId.systemDefault())
    val chosenFormatter = formatter ?: DateTimeFormatter.ISO_LOCAL_DATE
    return localDate.format(chosenFormatter)
}

/**
 * Returns the day that lies [minusDays] days before [currentDay].
 *
 * @param currentDay the day as an ISO_LOCAL_DATE string (YYYY-MM-DD)
 * @param minusDays the number of days to go back
 * @return the earlier day as an ISO_LOCAL_DATE string (YYYY-MM-DD)
 */
fun daysBefore(currentDay: String, minusDays: Int): String {
    val formatter = DateTimeFormatter.ISO_LOCAL_DATE
    // Malformed input throws DateTimeParseException, which is not caught here. A negative
    // minusDays moves forward.
    val date = LocalDate.parse(currentDay, formatter)
    val previousDay = date.minusDays(minusDays.toLong())
    return previousDay.format(formatter)
}

/**
 * Returns a timestamp near the start of the calendar day as a Unix timestamp in milliseconds.
 *
 * This function assumes the receiver is an ISO-8601 date string (`yyyy-MM-dd`).
 * It converts the given day to the Unix timestamp of 00:01:00.000 on that day
 * in the system default time zone.
 *
 * @return The Unix timestamp (milliseconds since epoch) one minute after the start of the given day.
 */
fun String.startOfDay(): Long {
    // Malformed input throws. Where a gap removes midnight, atStartOfDay picks the first valid
    // time, and the result is 60,000 ms after that.
    return LocalDate.parse(this)
        .atStartOfDay(ZoneId.systemDefault())
        .plusMinutes(1)
        .toInstant()
        .toEpochMilli()
}



fun isNightTime(
    nightStartHour: Int = 23, // 11 PM
    nightEndHour: Int = 6,   // 6 AM
    calendar: Calendar = Calendar.getInstance()
): Boolean {
    // HOUR_OF_DAY is 0–23 in the calendar's own zone.
    val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
    // The OR expects a window that wraps past midnight, with start above end. With the defaults,
    // hours 23 and 0 through 5 count as night.
    return currentHour >= nightStartHour || currentHour < nightEndHour
}
