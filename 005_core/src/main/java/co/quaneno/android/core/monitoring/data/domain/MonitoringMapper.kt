/*
 * Converts monitoring records between database entities, remote DTOs and domain models through
 * extension functions. Walking bouts go from the database to a DTO or a domain model. Background
 * samples convert both ways between database and domain. Daily measurements flow from DTO to
 * database to domain, and the list helpers map each element with the single-item converters.
 */
package co.quaneno.android.core.monitoring.data.domain

import co.quaneno.android.core.toParamName
import co.quaneno.android.core.common.utils.toIso8601String
import co.quaneno.android.core.common.utils.toUtcLong
import co.quaneno.android.core.monitoring.OSTDailyBackgroundMeasurement
import co.quaneno.android.core.monitoring.data.local.entities.DatabaseBgSample
import co.quaneno.android.core.monitoring.data.local.entities.DatabaseDailyBackgroundMeasurement
import co.quaneno.android.core.monitoring.data.local.entities.DatabaseWalkingBout
import co.quaneno.android.core.monitoring.data.remote.dto.DailyBackgroundMeasurementDto
import co.quaneno.android.core.monitoring.data.remote.dto.WalkingBoutDto

import java.util.TimeZone

/**
 * The timestamp is rendered as ISO 8601 in the device's current default zone, so the same bout
 * yields different strings under different zone settings.
 */
fun DatabaseWalkingBout.toDto() = WalkingBoutDto(
  steps,
  timestamp.toIso8601String(TimeZone.getDefault().toZoneId()),
  duration
)

/**
 * The stored timestamp becomes startTime unchanged.
 */
fun DatabaseWalkingBout.toDomainModel() = WalkingBout(steps, timestamp, duration)


fun DatabaseBgSample.asDomainModel(): BgSample {
  return BgSample(uuid, activityName, timestamp, seconds, pedometer, dataPath, uploadTime = uploadTime)
}

fun BgSample.asDatabaseModel(): DatabaseBgSample {
  return DatabaseBgSample(uuid, activityName, timestamp, seconds, pedometer, dataPath = dataPath, uploadTime = uploadTime)
}

/**
 * A timestamp or lastModified that toUtcLong cannot convert (null) is stored as 0L instead of
 * failing the mapping.
 */
fun DailyBackgroundMeasurementDto.asDatabaseModel(): DatabaseDailyBackgroundMeasurement {
  return DatabaseDailyBackgroundMeasurement(
    dateLocal,
    timestamp.toUtcLong() ?: 0L,
    parameters,
    lastModified = lastModified.toUtcLong() ?: 0L
  )
}

/**
 * Only parameters are transformed; the date, timestamp and lastModified pass through as stored.
 */
fun DatabaseDailyBackgroundMeasurement.asDomainModel() =
  OSTDailyBackgroundMeasurement(dateLocal, timestamp, parameters.toParamName(), lastModified)

fun List<DailyBackgroundMeasurementDto>.asDatabaseModels() = map { it.asDatabaseModel() }

fun List<DatabaseDailyBackgroundMeasurement>.asDomainModels() = map { it.asDomainModel() }

/**
 * JVM callers see this list mapper as asWalkDomainModel.
 */
@JvmName("asWalkDomainModel")
fun List<DatabaseBgSample>.asDomainModel() = map { it.asDomainModel() }
