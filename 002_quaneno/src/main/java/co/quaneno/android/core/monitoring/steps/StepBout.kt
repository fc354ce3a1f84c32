package co.quaneno.android.core.monitoring.steps

import co.quaneno.android.core.common.utils.currentDay
import co.quaneno.android.core.common.utils.daysBefore
import co.quaneno.android.core.common.utils.startOfDay
import co.quaneno.android.core.monitoring.data.local.entities.DatabaseWalkingBout
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * Start and end are local wall-clock times, converted to epoch millis in the system default zone.
 */
internal data class StepBout(val startTime: LocalDateTime, val endTime: LocalDateTime, val steps: Int)

internal fun localDateTime(t: Long): LocalDateTime =
    LocalDateTime.ofInstant(Instant.ofEpochMilli(t), ZoneId.systemDefault())

/** Each bout is stored unsynced, keyed by its start. */
internal fun List<StepBout>.toDatabaseWalkingBouts(): List<DatabaseWalkingBout> = map {
    DatabaseWalkingBout(
        timestamp = it.startTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
        duration = Duration.between(it.startTime, it.endTime).toMillis(),
        steps = it.steps,
        synced = false,
    )
}

/** Counts back from the start of the current day, not from the current instant. */
internal fun timeInThePast(days: Int): Long = daysBefore(currentDay(), days).startOfDay()
