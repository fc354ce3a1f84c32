/*
 * Converts records between the Room entities, the remote DTOs, the config response and the domain
 * models, all as stateless extension functions. Database rows come in through asDomainModel, and
 * domain objects go back to rows through asDatabaseModel. Analyzed data, fetched remotely or
 * aggregated locally, becomes BackgroundInterval or AggregatedBackgroundActivity. The list
 * overloads at the end map each element through the single-item converter for that element type,
 * so they can be called in any order.
 */
package co.quaneno.android.core.internal.data.domain

import co.quaneno.android.core.external.models.AggregatedBackgroundActivity
import co.quaneno.android.core.external.models.Walk
import co.quaneno.android.core.internal.aggregation.DataAggregator
import co.quaneno.android.core.internal.data.datasources.local.room.DatabaseAnalyzedBgSample
import co.quaneno.android.core.internal.data.datasources.local.room.DatabaseBgSample
import co.quaneno.android.core.internal.data.datasources.local.room.DatabaseWalk
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.WalkDataDto
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.ConfigResponse

/**
 * A null trigger from the database becomes 0, so reading a row and writing it back through
 * asDatabaseModel stores 0 where null was.
 */
internal fun DatabaseBgSample.asDomainModel(): BgSample =
    BgSample(
        uuid, activityName, timestamp = timestamp, seconds = seconds, pedometer = pedometer, energy = energy,
        trigger = trigger ?: 0, dataPath = dataPath, uploadTime = uploadTime
    )

internal fun BgSample.asDatabaseModel(): DatabaseBgSample =
    DatabaseBgSample(
        uuid, activityName, timestamp, seconds, pedometer, energy, trigger, dataPath, uploadTime
    )

/**
 * walkScore is stored as Float and read back with toInt(), so an integer score like 73 is written
 * as 73.0 and returns as 73. Distance is not written here, and the reverse mapping below does not
 * set it either.
 */
internal fun BackgroundInterval.asDatabaseModel(): DatabaseAnalyzedBgSample {
    return DatabaseAnalyzedBgSample(
        uuid,
        timestamp,
        steps,
        doubleSupport,
        walkScore?.toFloat(),
        cadence = cadence,
        cadenceVariability = cadenceVariability,
        velocity = velocity,
        velocityVariability = velocityVariability,
        consistency = consistency,
        strideLength = strideLength,
        stepLengthLeft = stepLengthLeft,
        stepLengthRight = stepLengthRight,
        stepLengthAsymmetry = stepLengthAsymmetry,
        baseWidth = baseWidth,
        singleSupportRight = singleSupportRight,
        singleSupportLeft = singleSupportLeft,
        stanceRight = stanceRight,
        stanceLeft = stanceLeft,
        stanceAsymmetry = stanceAsymmetry
    )
}

internal fun DatabaseAnalyzedBgSample.asDomainModel(): BackgroundInterval {
    return BackgroundInterval(
        uuid,
        timestamp,
        steps,
        walkScore?.toInt(),
        cadence = cadence,
        cadenceVariability = cadenceVariability,
        velocity = velocity,
        velocityVariability = velocityVariability,
        consistency = consistency,
        strideLength = strideLength,
        stepLengthLeft = stepLengthLeft,
        stepLengthRight = stepLengthRight,
        stepLengthAsymmetry = stepLengthAsymmetry,
        baseWidth = baseWidth,
        doubleSupport = doubleSupport,
        singleSupportRight = singleSupportRight,
        singleSupportLeft = singleSupportLeft,
        stanceRight = stanceRight,
        stanceLeft = stanceLeft,
        stanceAsymmetry = stanceAsymmetry
    )
}

/**
 * Unlike the database mappings, walkScore and every metric are read without null checks and
 * converted with toInt() and toFloat(), so any null field in the DTO would fail here. Distance is
 * filled in, although the database round trip of BackgroundInterval does not keep it.
 */
internal fun WalkDataDto.toDomainModel(): BackgroundInterval {

    return BackgroundInterval(
        uuid,
        timestamp,
        steps, walkScore.toInt(),
        distance = distance.toFloat(),
        cadence = cadence.toFloat(),
        cadenceVariability = cadenceVariability.toFloat(),
        velocity = velocity.toFloat(),
        velocityVariability = velocityVariability.toFloat(),
        consistency = consistency.toFloat(),
        strideLength = strideLength.toFloat(),
        stepLengthLeft = stepLengthLeft.toFloat(),
        stepLengthRight = stepLengthRight.toFloat(),
        stepLengthAsymmetry = stepLengthAsymmetry.toFloat(),
        baseWidth = baseWidth.toFloat(),
        doubleSupport = doubleSupport.toFloat(),
        singleSupportRight = singleSupportRight.toFloat(),
        singleSupportLeft = singleSupportLeft.toFloat(),
        stanceRight = stanceRight.toFloat(),
        stanceLeft = stanceLeft.toFloat(),
        stanceAsymmetry = stanceAsymmetry.toFloat()
    )
}

/**
 * Every argument is positional, so the order must match the Walk constructor exactly. Swapping two
 * neighbours of the same type, such as stepLengthLeft and stepLengthRight, would compile and
 * silently exchange their values. walkScore?.toInt() drops any fractional part of the stored
 * score.
 */
internal fun DatabaseWalk.asDomainModel(): Walk {
    return Walk(
        activityName,
        uuid,
        timestamp,
        seconds,
        steps,
        walkScore?.toInt(),
        dataPath,
        note,
        tags,
        geoLat,
        geoLng,
        pedometer,
        uploadTime,
        analysisTime,
        distance,
        cadence,
        cadenceVariability,
        velocity,
        velocityVariability,
        consistency,
        strideLength,
        stepLengthLeft,
        stepLengthRight,
        stepLengthAsymmetry,
        baseWidth,
        doubleSupport,
        singleSupportRight,
        singleSupportLeft,
        stanceRight,
        stanceLeft,
        stanceAsymmetry
    )
}

internal fun DataAggregator.toDomainModel(): AggregatedBackgroundActivity {

    // duration must begin with an integer token followed by a space or the end of the string. For
    // example, "15 min" splits into ["15", "min"] and yields 15, and "15" alone also yields 15. A
    // leading space or a non-numeric first token makes toInt() throw NumberFormatException.
    return AggregatedBackgroundActivity(
        this.uuid,
        this.periodText,
        this.samplesCount,
        this.walkScore?.toFloat(),
        this.timestamp,
        this.duration.split(" ")[0].toInt(),
        this.steps,
        this.distance,
        this.cadence,
        this.cadenceVariability,
        this.velocity,
        this.velocityVariability,
        this.consistency,
        this.strideLength,
        this.stepLengthLeft,
        this.stepLengthRight,
        this.stepLengthAsymmetry,
        this.baseWidth,
        this.doubleSupport,
        this.singleSupportRight,
        this.singleSupportLeft,
        this.stanceRight,
        this.stanceLeft,
        this.stanceAsymmetry
    )
}

/**
 * Only the four identity fields are read from the response. The feature map is always a freshly
 * constructed ConfigFeatureMap, whatever the response holds.
 */
internal fun ConfigResponse.asDomainModel(): Config {
    return Config(
        ConfigIdentity(
            this.primaryAgentUuid,
            this.patientUuid,
            this.workspaceUUid,
            this.orgUuid
        ),
        ConfigFeatureMap()
    )
}


// Overloads
@JvmName("asBgSampleDomainModel")
internal fun List<DatabaseWalk>.asDomainModel(): List<Walk> {
    return map {
        it.asDomainModel()
    }
}

/**
 * The JvmName annotations give each List overload its own JVM method name. Generic element types
 * are erased on the JVM, so without them all four overloads would clash with the same signature.
 */
@JvmName("asWalkDomainModel")
internal fun List<DatabaseBgSample>.asDomainModel(): List<BgSample> {
    return map {
        it.asDomainModel()
    }
}

@JvmName("asAnalyzedBgSampleDomainModel")
internal fun List<DatabaseAnalyzedBgSample>.asDomainModel(): List<BackgroundInterval> {
    return map {
        it.asDomainModel()
    }
}

@JvmName("asAggregatedBackgroundActivityDomainModel")
internal fun List<DataAggregator>.asDomainModel(): List<AggregatedBackgroundActivity> {
    return map {
        it.toDomainModel()
    }
}
