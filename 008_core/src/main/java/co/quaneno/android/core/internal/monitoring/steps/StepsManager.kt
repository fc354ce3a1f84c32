package co.quaneno.android.core.internal.monitoring.steps

import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseWalkingBout
import co.quaneno.android.core.internal.utils.currentDay
import co.quaneno.android.core.internal.utils.daysBefore
import co.quaneno.android.core.internal.utils.startOfDay

import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

internal const val TAG = "StepsRecorder"
internal const val STEPS_RETENTION_DAYS = 5

private fun localDateTime(t: Long): LocalDateTime =
  LocalDateTime.ofInstant(Instant.ofEpochMilli(t), ZoneId.systemDefault())

/**
 * Each bout is stored unaggregated. Its duration is endTime minus startTime in millis, so it is
 * negative if the end precedes the start.
 */
internal fun List<StepBout>.toDatabaseWalkingBouts(): List<DatabaseWalkingBout> {
  return this.map {
    DatabaseWalkingBout(
        startTime = it.startTime.toEpochMillis(),
        duration = Duration.between(it.startTime, it.endTime).toMillis(),
        steps = it.steps,
        aggregated = false,
    )
  }
}

/**
 * Uses the device's current zone by default. The same LocalDateTime can give different millis on
 * devices set to different zones.
 */
internal fun LocalDateTime.toEpochMillis(zone: ZoneId = ZoneId.systemDefault()): Long {
  return this.atZone(zone).toInstant().toEpochMilli()
}

/**
 * Counts back from the start of the current day, not from the current instant.
 */
internal fun timeInThePast(days: Int): Long {
  return (daysBefore(currentDay(), days)).startOfDay()
}
