/*
 * Converts a recording session into the Room walk entity. It derives a Date and a calendar-day
 * string from the epoch-millisecond timestamp, and replaces absent seconds, pedometer, note and
 * tags with zero or empty values.
 */
@file:JvmName("RecordingSessionKt")

package co.quaneno.android.core.internal.recorder

import co.quaneno.android.core.internal.data.datasources.local.room.DatabaseWalk
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal fun RecordingSession.asDatabaseModel(): DatabaseWalk {
    val c = Calendar.getInstance()
    c.timeInMillis = this.timestamp
    val ts = c.time
    // The formatter uses the device's default time zone, so one timestamp can give different day
    // stamps on differently configured devices.
    val dayStamp = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.time)
    return DatabaseWalk(
            id = this.uuid,
            activity = this.activityName,
            timestamp = ts,
            dayStamp = dayStamp,
            seconds = this.seconds ?: 0,
            pedometer = this.pedometer ?: 0,
            geoLat = this.geoLat,
            geoLng = this.geoLng,
            note = this.userInput.note ?: "",
            tags = this.userInput.tags ?: emptyList(),
            dataPath = this.dataPath,
    )
}
