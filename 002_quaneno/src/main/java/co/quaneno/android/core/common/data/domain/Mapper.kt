package co.quaneno.android.core.common.data.domain

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.OSTError
import co.quaneno.android.core.OSTErrorImpl
import co.quaneno.android.core.common.data.datasources.local.room.entities.DataBaseMotionMeasurement
import co.quaneno.android.core.common.data.datasources.remote.models.dto.MeasurementMetadataDto
import co.quaneno.android.core.common.data.datasources.remote.models.dto.MotionMeasurementDto
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.deserialize
import co.quaneno.android.core.common.utils.toUtcLong
import co.quaneno.android.core.motionLab.OSTMeasurementError
import co.quaneno.android.core.motionLab.OSTMeasurementMetadata
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.motionLab.ServerError
import co.quaneno.android.core.motionLab.recorder.InappRecordingSession
import co.quaneno.android.core.toParamName
import co.quaneno.android.core.motionLab.toResultState
import java.util.Date
import java.util.TimeZone
import kotlin.jvm.JvmName

/**
 * Converts an [InappRecordingSession] to a [DataBaseMotionMeasurement] database entity model.
 */
fun InappRecordingSession.asDataBaseModel() = DataBaseMotionMeasurement(
    id = uuid,
    timestamp = timestamp,
    type = activityType.serializedName,
    patientId = patientId,
    customMetadata = customMetaData ?: emptyMap(),
        params = emptyMap(),
    metadata = OSTMeasurementMetadata(
        locale = TimeZone.getDefault().id,
        seconds = seconds ?: 0,
        steps = pedometer ?: 0,
        note = userInput?.note,
        tags = userInput?.tags ?: emptyList(),
        walkCourseLength = userInput?.walkCourseLength,
        assistiveDevice = userInput?.assistiveDevice?.value,
        levelOfAssistance = userInput?.levelOfAssistance?.value,
        geoLat = geoLat,
        geoLng = geoLng,
        dataPath = dataPath,
        audioDataPath = audioDataPath,
    ),
    uploadTime = null,
    error = null,
    resultState = null,
)

/**
 * Converts a [MotionMeasurementDto] to a [DataBaseMotionMeasurement] database entity model.
 * The `timestamp` is converted to a UTC timestamp (in milliseconds); if it can't be converted,
 * the device's current time is used instead.
 */
fun MotionMeasurementDto.asDatabaseModel(): DataBaseMotionMeasurement {
    // An unparseable timestamp becomes the current device time, which also feeds the uploadTime
    // fallback below.
    val timestampMillis = timestamp.toUtcLong() ?: System.currentTimeMillis()

    // uploadTime falls back to the measurement's own timestamp, so an entity built from a DTO
    // never has a null uploadTime; a DTO without uploadTime looks uploaded at the moment it was
    // recorded.
    return DataBaseMotionMeasurement(
        id = id,
        timestamp = timestampMillis,
        type = type,
        customMetadata = customMetadata.deserialize(),
        metadata = metadata.asDomainModel(),
        params = params ?: emptyMap(),
        parameterArrays = parameterArrays ?: emptyMap(),
        uploadTime = uploadTime?.toUtcLong() ?: timestampMillis,
        error = error,
        resultState = resultState,
        summaryUrl = summaryUrl,
    )
}

/**
 * The DTO's lastModified is stored as modified.
 */
fun MeasurementMetadataDto.asDomainModel(): OSTMeasurementMetadata {
    return OSTMeasurementMetadata(
        locale = locale,
        seconds = seconds,
        steps = steps,
        modified = lastModified,
        note = note,
        tags = tags,
        assistiveDevice = assistiveDevice,
        levelOfAssistance = levelOfAssistance,
        walkCourseLength = walkCourseLength,
        selfReport = selfReport,
        geoLat = geoLat,
        geoLng = geoLng,
        dataPath = dataPath,
        audioDataPath = audioDataPath,
    )
}

/**
 * status and uploadTime are not passed here, so the entity's defaults apply and any earlier values
 * are not carried over.
 */
fun OSTMotionMeasurement.asDatabaseModel(): DataBaseMotionMeasurement {
    return DataBaseMotionMeasurement(
        id = id,
        timestamp = timestamp.time,
        type = type.serializedName,
        customMetadata = customMetadata,
        metadata = metadata,
        params = params.mapKeys { it.key.name }, // store param enum name to db
        parameterArrays = parameterArrays,
        error = error?.toServerError(),
        resultState = resultState?.value,
        summaryUrl = summaryUrl,
    )
}

/**
 * Converts a [DataBaseMotionMeasurement] to an domain model [OSTMotionMeasurement].
 *
 * Returns null (and logs a warning) if the stored type can't be mapped to an [OSTActivityType].
 */
fun DataBaseMotionMeasurement.asDomainModel(logger: OSTLogHandler): OSTMotionMeasurement? {
    // An unknown stored type is logged and yields null rather than throwing, so asDomainModels
    // silently drops that row and returns a shorter list.
    val activityType = type.toActivityType() ?: run {
        logger.w("RoomLocalDataSource", "Failed to convert type $type to OSTActivityType for measurement "
                + "with id $id")
            return null
    }

    return OSTMotionMeasurement(
        id = id,
        timestamp = Date(timestamp),
        type = activityType,
        customMetadata = customMetadata,
        metadata = metadata,
        params = params.toParamName(),
        parameterArrays = parameterArrays,
        status = status,
        error = error?.toOSTMeasurementError(),
        resultState = resultState?.toResultState(),
        summaryUrl = summaryUrl,
    )
}

/**
 * Matching is an exact, case-sensitive comparison with serializedName; no match gives null.
 */
fun String.toActivityType(): OSTActivityType? =
    OSTActivityType.entries.firstOrNull { it.serializedName == this }

/**
 * Converts a list of [DataBaseMotionMeasurement] objects to a list of [OSTMotionMeasurement] domain objects.
 *
 * @return A list of [OSTMotionMeasurement].
 */
@JvmName("asMotionMeasurementDomainModel")
fun List<DataBaseMotionMeasurement>.asDomainModels(logger: OSTLogHandler) =
    when {
        // mapNotNull alone gives the same result for an empty list; this branch only skips that
        // call.
        isEmpty() -> emptyList()
        else -> mapNotNull { it.asDomainModel(logger) }
    }

/**
 * Only server-typed errors keep their code; every other error type is stored with code 0. The
 * server type's own message wins, and the error's outer message fills in when it is null.
 */
fun OSTError.toServerError(): ServerError =
    when (val domainType = type) {
        is OSTError.Type.ServerError -> ServerError(
            code = domainType.code,
            message = domainType.message ?: message
        )
        else -> ServerError(
            code = 0,
            message = message
        )
    }

/**
 * The same message is placed in both the server-error type and the outer error.
 */
fun ServerError.toOstError(): OSTError =
    OSTErrorImpl(
        type = OSTError.Type.ServerError(
            code = code,
            message = message,
        ),
        message = message
    )

fun OSTMeasurementError.toServerError(): ServerError =
    ServerError(
        code = type.code,
        message = message,
    )

fun ServerError.toOSTMeasurementError(): OSTMeasurementError =
    OSTMeasurementError(
        code = code,
        message = message,
    )
