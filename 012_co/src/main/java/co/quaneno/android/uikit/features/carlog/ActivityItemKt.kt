@file:JvmName("ActivityItemKt")

package co.quaneno.android.uikit.features.carlog

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Builds a title for a time range: an hour span for ranges under an hour,
 * the day for ranges up to a day, otherwise the month.
 */
fun createTitle(startTime: Long, endTime: Long): String {
    // This truncates to whole minutes. An end before start gives a negative value and takes the
    // hour branch.
    val timeDifferenceMinutes = TimeUnit.MILLISECONDS.toMinutes(endTime - startTime)
    val localTimeZone = TimeZone.getDefault()
    val simpleDateFormat = SimpleDateFormat("yyyy-M-d", Locale.getDefault()).apply {
        timeZone = localTimeZone
    }

    return when {
        timeDifferenceMinutes < 60 -> {
            val simpleDateFormatHour = SimpleDateFormat("H", Locale.getDefault()).apply {
                timeZone = localTimeZone
            }
            val startHour = (simpleDateFormatHour.format(Date(startTime)).toInt()) * 100
            // The end shows the following hour, e.g. 14:10–14:40 gives "14:00 - 15:00", and an end
            // in hour 23 gives "24:00".
            val endHour = (simpleDateFormatHour.format(Date(endTime)).toInt() + 1) * 100
            "${startHour / 100}:00 - ${endHour / 100}:00"
        }
        // 1440 minutes is one day. Exactly one day still gets a day title.
        timeDifferenceMinutes <= 1440 -> simpleDateFormat.format(Date(startTime))
        else -> SimpleDateFormat("MMMM yyyy", Locale.getDefault()).apply {
            timeZone = localTimeZone
        }.format(Date(startTime))
    }
}
