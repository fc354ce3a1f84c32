/*
 * Maps motion measurements, background records and aggregated background records onto one list
 * item model. Each secondary constructor fills the primary one from its source. displayText then
 * derives a label from the flags and the walk-score entry in params.
 */
package co.quaneno.android.uikit.features.carlog

import co.quaneno.android.core.external.models.OSTBackgroundRecord
import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.external.models.aggregate.OSTAggregatedBackgroundRecord
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.internal.utils.toDateString
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID
import kotlin.math.roundToInt

data class ActivityItem(
    val uuid: String,
    val title: String,
    val startTime: String,
    val endTime: String,
    val isSynced: Boolean = false,
    val isBackgroundSample: Boolean = false,
    val aggregated: Boolean = false,
    val params: Map<OSTParamName, Float> = emptyMap()
) {
    /**
     * The aggregated check must come first, since aggregate items also set isBackgroundSample. The
     * score shows as the raw Float, so 72.5 reads "Walk score: 72.5".
     */
    val displayText: String
        get() = when {
            aggregated -> "Aggregated sample"
            isBackgroundSample -> "Background sample"
            params[OSTParamName.WALKING_WALK_SCORE] != null -> "Walk score: ${params[OSTParamName.WALKING_WALK_SCORE]}"
            else -> "Score Unavailable"
        }

    /**
     * endTime holds a duration here, not a time: 125 seconds gives "02:05 min", and null seconds
     * gives "00:00 min". isSynced is true only for a result state value above zero.
     */
    constructor(motionMeasurement: OSTMotionMeasurement) : this(
        uuid = motionMeasurement.id,
        title = SimpleDateFormat(
            "MMMM dd, yyyy | hh:mm a", Locale.getDefault()
        ).format(motionMeasurement.timestamp),
        startTime = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault()
        ).format(motionMeasurement.timestamp),
        endTime = String.format(
            Locale.getDefault(),
            "%02d:%02d min",
            (motionMeasurement.metadata.seconds ?: 0) / 60,
            (motionMeasurement.metadata.seconds ?: 0) % 60
        ),
        isSynced = (motionMeasurement.resultState?.value ?: 0) > 0,
        isBackgroundSample = false,
        aggregated = false,
        params = motionMeasurement.params
    )

    /**
     * The uuid is the timestamp text, so two records with the same timestamp share a uuid.
     */
    constructor(sample: OSTBackgroundRecord) : this(
        uuid = sample.timestamp.toString(),
        title = sample.timestamp.toDateString(),
        startTime = sample.timestamp.toDateString(),
        endTime = "",
        isSynced = false,
        isBackgroundSample = true,
        aggregated = false,
        params = sample.params
    )

    /**
     * Each call draws a fresh random uuid, so two items built from one aggregate never compare
     * equal. endTime carries the rounded score, so 72.5 becomes 73.
     */
    constructor(aggregate: OSTAggregatedBackgroundRecord) : this(
        uuid = UUID.randomUUID().toString(),
        title = createTitle(aggregate.startTime, aggregate.endTime),
        startTime = aggregate.startTime.toDateString(),
        endTime = if (aggregate.params[OSTParamName.WALKING_WALK_SCORE] != null) {
            "Walk score: ${aggregate.params[OSTParamName.WALKING_WALK_SCORE]?.roundToInt()}"
        } else {
            "Score Unavailable"
        },
        isSynced = false,
        isBackgroundSample = true,
        aggregated = true,
        params = aggregate.params
    )
}
