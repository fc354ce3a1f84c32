/*
 * Converts measurement data between Room entities, remote DTOs and the public domain models as
 * stateless extension functions. Server DTOs become entities through the asDatabaseModel
 * functions, entities become domain objects through asDomainModel when read, and recording
 * sessions and domain measurements are turned back into entities for storage. Parameter maps are
 * stored with string keys and turned back into OSTParamName keys on the way out. Unknown parameter
 * names or activity types are skipped rather than raising errors. Timestamps move between ISO
 * strings, epoch millis and Date, and each function picks its own fallback when parsing yields
 * null.
 */
package co.quaneno.android.core.internal.data.domain

import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.models.NormPart
import co.quaneno.android.core.external.models.OSTBackgroundRecord
import co.quaneno.android.core.external.models.OSTDailyBackgroundMeasurement
import co.quaneno.android.core.external.models.OSTInsight
import co.quaneno.android.core.external.models.OSTInsights
import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.external.models.OSTParameterMetadata
import co.quaneno.android.core.external.models.OSTRecordingSession
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.motionLab.OSTMeasurementMetadata
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.external.models.toIntent
import co.quaneno.android.core.external.models.toInsightType
import co.quaneno.android.core.external.models.toParamName
import co.quaneno.android.core.motionLab.toResultState
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DataBaseMotionMeasurement
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseAnalyzedBgSample
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseBgSample
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseDailyBackgroundMeasurement
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseWalkingBout
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.BackgroundWalkDto
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.BooleanNorms
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.DiscreteColors
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.InsightsDto
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.MeasurementMetadataDto
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.MotionMeasurementDto
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.NormsDto
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.ParametersDto
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.StatelessInsightsDto
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.WalkingBoutDto
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.FeaturesResponse
import co.quaneno.android.core.internal.utils.toIso8601String
import co.quaneno.android.core.monitoring.data.remote.dto.DailyBackgroundMeasurementDto
import co.quaneno.android.core.internal.utils.toUtcLong
import co.quaneno.android.core.internal.utils.toUtcTimestamp

import java.util.Date
import java.util.TimeZone

import kotlin.jvm.JvmName

/**
 * The stored timestamp is passed through unchanged as the bout's start time.
 */
internal fun DatabaseWalkingBout.toDomainModel(): OSTWalkingBout {
    return OSTWalkingBout(
        steps = steps,
        startTime = timestamp,
        duration = duration,
    )
}

/**
 * The start instant is formatted as ISO-8601 in the device's default zone, read at call time. The
 * same bout can therefore serialize with a different offset after the user changes time zone.
 */
internal fun DatabaseWalkingBout.toDto(): WalkingBoutDto {
    return WalkingBoutDto(
        steps = steps,
        start = this.timestamp.toIso8601String(TimeZone.getDefault().toZoneId()),
        duration = duration
    )
}

/**
 * A null trigger is read as 0, so the domain model never sees a missing trigger.
 */
internal fun DatabaseBgSample.asDomainModel(): BgSample {
    return BgSample(
        uuid = uuid,
        activityName = activityName,
        timestamp = timestamp,
        seconds = seconds,
        pedometer = pedometer,
        energy = energy,
        trigger = trigger ?: 0,
        dataPath = dataPath,
        uploadTime = uploadTime
    )
}

/**
 * Builds the metadata and a fresh entity from a finished session. The locale field holds the
 * default time zone id, not a language tag. Missing seconds or pedometer counts become 0, and a
 * missing userInput gives a null note and empty tags. Assistive device and assistance level are
 * stored by their value. The entity starts with no parameters, upload time, error or result state.
 */
internal fun OSTRecordingSession.asDataBaseModel(): DataBaseMotionMeasurement {
    val metadata = OSTMeasurementMetadata(
        locale = TimeZone.getDefault().id,
        seconds = seconds ?: 0,
        steps = pedometer ?: 0,
        note = userInput?.note,
        tags = userInput?.tags.orEmpty(),
        assistiveDevice = userInput?.assistiveDevice?.value,
        levelOfAssistance = userInput?.levelOfAssistance?.value,
        geoLat = geoLat,
        geoLng = geoLng,
        dataPath = dataPath,
        audioDataPath = audioDataPath
    )
    return DataBaseMotionMeasurement(
        id = uuid,
        timestamp = timestamp,
        type = activityType.serializedName,
        customMetadata = customMetaData ?: emptyMap(),
        metadata = metadata,
        params = emptyMap(),
        uploadTime = null,
        error = null,
        resultState = null
    )
}

/**
 * A timestamp that toUtcLong cannot turn into millis falls back to the current time, so the record
 * gets the sync moment as its date. A missing upload time stays null, and null params or
 * parameterArrays become empty maps.
 */
internal fun MotionMeasurementDto.asDatabaseModel(): DataBaseMotionMeasurement {
    return DataBaseMotionMeasurement(
        id = id,
        timestamp = this.timestamp.toUtcLong() ?: System.currentTimeMillis(),
        type = this.type,
        customMetadata = this.customMetadata,
        metadata = this.metadata.asDomainModel(),
        params = this.params ?: emptyMap(),
        parameterArrays = this.parameterArrays ?: emptyMap(),
        uploadTime = this.uploadTime?.toUtcLong(),
        error = this.error,
        resultState = this.resultState,
    )
}

/**
 * The server's lastModified is carried into the modified field.
 */
internal fun MeasurementMetadataDto.asDomainModel(): OSTMeasurementMetadata {
    return OSTMeasurementMetadata(
        locale = this.locale,
        seconds = this.seconds,
        steps = this.steps,
        modified = this.lastModified,
        note = this.note,
        tags = this.tags,
        assistiveDevice = this.assistiveDevice,
        levelOfAssistance = this.levelOfAssistance,
        geoLat = this.geoLat,
        geoLng = this.geoLng,
        dataPath = this.dataPath,
        audioDataPath = this.audioDataPath,
    )
}

/**
 * Parameter keys are stored as the enum constant names, and the Date becomes epoch millis. The
 * result state is stored by its value.
 */
internal fun OSTMotionMeasurement.asDatabaseModel(): DataBaseMotionMeasurement {
    return DataBaseMotionMeasurement(
        id = this.id,
        timestamp = this.timestamp.time,
        type = this.type.serializedName,
        customMetadata = this.customMetadata,
        metadata = this.metadata,
        params = this.params.mapKeys { it.key.name },
        parameterArrays = this.parameterArrays,
        error = this.error,
        resultState = this.resultState?.value
    )
}

/**
 * The reverse of DatabaseBgSample.asDomainModel, but trigger is copied as-is, so a sample read
 * with a null trigger is written back as 0.
 */
internal fun BgSample.asDatabaseModel(): DatabaseBgSample {
    return DatabaseBgSample(
        uuid = uuid,
        activityName = activityName,
        timestamp = timestamp,
        seconds = seconds,
        pedometer = pedometer,
        energy = energy,
        trigger = trigger,
        dataPath = dataPath,
        uploadTime = uploadTime
    )
}

/**
 * Analyzed background params are keyed by columnName, unlike motion measurements, which use the
 * enum name.
 */
internal fun OSTBackgroundRecord.asDatabaseModel(): DatabaseAnalyzedBgSample {
    return DatabaseAnalyzedBgSample(
        timestamp = timestamp,
        metadata = metadata,
        dateLocal = dateLocal,
        params = params.mapKeys { it.key.columnName }
    )
}

/**
 * The string keys are turned back into parameter names with toParamName.
 */
internal fun DatabaseAnalyzedBgSample.asDomainModel(): OSTBackgroundRecord {
    return OSTBackgroundRecord(
        timestamp = this.timestamp,
        dateLocal = this.dateLocal,
        metadata = this.metadata,
        params = this.params.toParamName()
    )
}

/**
 * An unparsable timestamp falls back to the current time. dateLocal is not set here, and a null
 * params map becomes empty.
 */
internal fun BackgroundWalkDto.toDomainModel(): OSTBackgroundRecord {
    return OSTBackgroundRecord(
        timestamp = timestamp.toUtcTimestamp() ?: System.currentTimeMillis(),
        metadata = this.metadata,
        // Unknown parameter names are dropped
        params = this.params?.mapNotNull { (key, value) ->
            key.toParamName()?.let { it to value }
        }?.toMap() ?: emptyMap()
    )
}

/**
 * Returns null and logs a warning when the stored type string matches no known activity. This lets
 * list conversion skip the record instead of failing on the whole query.
 */
internal fun DataBaseMotionMeasurement.asDomainModel(logger: OSTLogHandler): OSTMotionMeasurement? {
    val motionType = this.type.toActivityType()
    if (motionType == null) {
        logger.w(
            "RoomLocalDataSource",
            "Failed to convert type ${this.type} to OSTActivityType for measurement with id $id"
        )
        return null
    }
    return OSTMotionMeasurement(
        id = this.id,
        timestamp = Date(this.timestamp),
        type = motionType,
        customMetadata = this.customMetadata,
        metadata = this.metadata,
        params = this.params.toParamName(),
        status = this.getStatus(),
        error = this.error,
        resultState = this.resultState?.toResultState()
    )
}

/**
 * Only an exact, case-sensitive match with one of the nine listed serializedName values gives a
 * type. Any other string, including the name of an activity left out of this list, returns null.
 */
internal fun String.toActivityType(): OSTActivityType? {
    return when (this) {
        OSTActivityType.WALK.serializedName -> OSTActivityType.WALK
        OSTActivityType.STS.serializedName -> OSTActivityType.STS
        OSTActivityType.TUG.serializedName -> OSTActivityType.TUG
        OSTActivityType.BALANCE_TEST.serializedName -> OSTActivityType.BALANCE_TEST
        OSTActivityType.ROM_KNEE_FLEX.serializedName -> OSTActivityType.ROM_KNEE_FLEX
        OSTActivityType.ROM_KNEE_EXT.serializedName -> OSTActivityType.ROM_KNEE_EXT
        OSTActivityType.DUAL_TASK_WALK_SUBTRACT.serializedName -> OSTActivityType.DUAL_TASK_WALK_SUBTRACT
        OSTActivityType.SIX_MINUTE_WALK.serializedName -> OSTActivityType.SIX_MINUTE_WALK
        OSTActivityType.STAIRS.serializedName -> OSTActivityType.STAIRS
        else -> null
    }
}

/**
 * When the server omits the recording limit, 360_000 ms applies, which is six minutes.
 */
internal fun FeaturesResponse.asDomainModel(): Features {
    return Features(
        terminateNetworkTraffic = this.terminateNetworkTraffic,
        terminateBackgroundMonitoring = this.terminateBackgroundMonitoring,
        recordingLimitMs = this.recordingLimitMs ?: 360_000L,
        disableAndroidSdkMixpanel = this.disableAndroidSdkMixpanel,
        remoteTroubleshootingMode = this.remoteTroubleshootingMode,
        bgActivityRecognitionTriggerBaseIntervalInSeconds = this.bgActivityRecognitionTriggerBaseIntervalInSeconds
    )
}

/**
 * Norms whose parameter name is unknown are skipped, while an unknown activity is kept as a null
 * activityType. If two norms share a parameter name, toMap keeps the later one.
 */
internal fun NormsDto.asDomainModel(): Map<OSTParamName, InternalNorm> {
    // The non-local return from mapNotNull skips just this element, not the whole function.
    return this.normDtos.mapNotNull {
        (it.paramName.toParamName() ?: return@mapNotNull null) to
            InternalNorm(
                activityType = it.activity.toActivityType(),
                lowLimit = it.lowLimit,
                highLimit = it.highLimit,
                rangeColors = it.discreteColors?.asDomainModel(),
                greenSystemNorms = it.booleanNorms?.asDomainModel()
            )
    }.toMap()
}

/**
 * The green system string is converted with toGreenSystem, and the threshold fields are copied
 * unchanged.
 */
internal fun BooleanNorms.asDomainModel(): GreenSystemNorms {
    return GreenSystemNorms(
        unit = unit,
        greenSystem = this.greenSystem.toGreenSystem(),
        above = above,
        below = below,
        inside = inside,
        outside = outside,
    )
}

/**
 * A null parts list stays null rather than becoming empty. Each part keeps its start and end
 * inclusion flags, which decide whether a boundary value falls inside that colored range.
 */
internal fun DiscreteColors.asDomainModel(): RangeColors {
    return RangeColors(
        units = this.units,
        parts = this.parts?.map {
            NormPart(
                start = it.start,
                end = it.end,
                color = it.color,
                includeStart = it.includeStart,
                includeEnd = it.includeEnd
            )
        }
    )
}

/**
 * An entry is kept only if both its parameter name and its activity resolve. Because the map is
 * keyed by name alone, two entries for the same parameter under different activities collapse into
 * one. For example, with two step-length entries, one for walk and one for six-minute walk, only
 * the later one survives toMap.
 */
internal fun ParametersDto.asDomainModel(): Map<OSTParamName, OSTParameterMetadata> {
    return this.parameters.mapNotNull { param ->
        val paramName = param.paramName.toParamName()
        val activityType = param.activity.toActivityType()
        if (paramName == null || activityType == null) {
            return@mapNotNull null
        }
        paramName to OSTParameterMetadata(
            activity = activityType,
            displayName = param.displayName,
            units = param.units,
            category = param.category,
            lowRange = param.lowRange,
            sortKey = param.sortKey,
            imperialUnits = param.imperialUnits,
            isMainParam = param.isMainParam,
            highRange = param.highRange,
            roundDigits = param.roundDigits,
            imperialRoundDigits = param.imperialRoundDigits,
        )
    }.toMap()
}

/**
 * A missing paramName or intent stays null, while insightType is always converted.
 */
internal fun InsightsDto.asDomainModel(): OSTInsights {
    return OSTInsights(
        uuid = this.uuid,
        insights = this.insights.map {
            OSTInsight(
                paramName = it.paramName?.toParamName(),
                textMarkdown = it.textMarkdown,
                intent = it.intent?.toIntent(),
                insightType = it.insightType.toInsightType(),
                rank = it.rank
            )
        }
    )
}

/**
 * Maps entries exactly as InsightsDto does. This response has no uuid field, so a constant empty
 * string fills the required uuid.
 */
internal fun StatelessInsightsDto.asDomainModel(): OSTInsights {
    return OSTInsights(
        uuid = "",
        insights = this.insights.map {
            OSTInsight(
                paramName = it.paramName?.toParamName(),
                textMarkdown = it.textMarkdown,
                intent = it.intent?.toIntent(),
                insightType = it.insightType.toInsightType(),
                rank = it.rank
            )
        }
    )
}

/**
 * The JvmName is needed because List extensions with the same name erase to one JVM signature and
 * would otherwise clash.
 */
@JvmName("asWalkDomainModel")
internal fun List<DatabaseBgSample>.asDomainModel(): List<BgSample> {
    return this.map { it.asDomainModel() }
}

/**
 * Records with an unrecognized type are dropped, so the result can be shorter than the input.
 */
@JvmName("asMotionMeasurementDomainModel")
internal fun List<DataBaseMotionMeasurement>.asDomainModels(logger: OSTLogHandler): List<OSTMotionMeasurement> {
    return if (isEmpty()) {
        emptyList()
    } else {
        this.mapNotNull { it.asDomainModel(logger) }
    }
}

/**
 * Unparsable timestamps become 0L, the epoch, here, unlike measurements, which fall back to the
 * current time.
 */
internal fun List<DailyBackgroundMeasurementDto>.asDatabaseModels(): List<DatabaseDailyBackgroundMeasurement> = map {
    DatabaseDailyBackgroundMeasurement(
        dateLocal = it.dateLocal,
        timestamp = it.timestamp.toUtcLong() ?: 0L,
        parameters = it.parameters,
        lastModified = it.lastModified.toUtcLong() ?: 0L,
    )
}

@JvmName("asDailyBackgroundDomainModels")
internal fun List<DatabaseDailyBackgroundMeasurement>.asDomainModels(): List<OSTDailyBackgroundMeasurement> = map {
    OSTDailyBackgroundMeasurement(it.dateLocal, it.timestamp, it.parameters.toParamName(), it.lastModified)
}
