package co.quaneno.android.core.internal.aggregation

import co.quaneno.android.core.external.models.OSTBackgroundRecord
import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.external.models.aggregate.OSTAggregatedBackgroundRecord
import co.quaneno.android.core.external.models.aggregate.TimeRangeSlicer
import co.quaneno.android.core.internal.Annotations

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Aggregates a list of background data records into a list of aggregated records based on a specified time period.
 *
 * The function groups the data records by the time period specified in the [window] parameter, and computes
 * the aggregate data for each time period by averaging the corresponding data fields.
 *
 * If a time period does not contain any data, it will not be included in the resulting list of aggregated records.
 *
 * @param window The time period to aggregate the data by.
 * @param timeZone The time zone to use when determining the time period boundaries (the system default time zone when null).
 * @return A list of [OSTAggregatedBackgroundRecord] objects, where each record represents the average of all the background
 * data records within a given time period.
 */
@Annotations.Internal
suspend fun List<OSTBackgroundRecord>.aggregateSamplesByTimePeriod(
    window: TimeRangeSlicer,
    timeZone: TimeZone? = null
): List<OSTAggregatedBackgroundRecord> = withContext(Dispatchers.Default) {
    // The same zone drives both the Calendar and the formatter, so a sample's grouping key and its
    // hour shift use the same local boundaries.
    val effectiveTimeZone = timeZone ?: TimeZone.getDefault()
    // The format string alone decides how samples are grouped. Two samples share a group exactly
    // when they format to the same text, and the hour range below is built only when the pattern
    // contains "HH".
    val timePeriodFormat = with(TimeRangeSlicer.DAY) { window.toDateFormatString() }
    // The formatter is created per call and used only inside this one call. The key text depends
    // on the default locale, but it only matters for grouping and is never returned.
    val dateFormat = SimpleDateFormat(timePeriodFormat, Locale.getDefault()).apply {
        this.timeZone = effectiveTimeZone
    }

    // groupBy keeps groups in the order their first sample appears in the input, so the result
    // order follows input order, not time order. Empty input gives an empty result.
    this@aggregateSamplesByTimePeriod
        .map { sample -> Calendar.getInstance(effectiveTimeZone).apply { timeInMillis = sample.timestamp } to sample }
        .groupBy { pair ->
            // Use a date formatter to get the start and end dates of the hour
            val rawStartDate = dateFormat.format(pair.first.time)
            // The start text must be formatted before this add, because the add mutates the
            // Calendar. Each pair owns its own Calendar from the map above, so the shift touches
            // no other sample.
            val rawEndDate = if (timePeriodFormat.contains("HH")) {
                pair.first.add(Calendar.HOUR_OF_DAY, 1)
                dateFormat.format(pair.first.time)
            } else {
                rawStartDate
            }

            // Keep only the part after the last space of the end date if needed
            val endDate = if (timePeriodFormat.contains("HH")) {
                // This keeps only the text after the last space, normally the hour. For example,
                // "<day> 14" as start and "<day> 15" as end give the key "<day> 14:00 - 15:00".
                // Hour 23 gives "23:00 - 00:00", because the next day's date is cut off. With no
                // space, lastIndexOf returns -1, so the whole string is kept.
                rawEndDate.substring(rawEndDate.lastIndexOf(' ') + 1)
            } else {
                rawEndDate
            }

            val formattedDate = if (timePeriodFormat.contains("HH")) {
                "$rawStartDate:00 - $endDate:00"
            } else {
                rawStartDate
            }

            formattedDate
        }
        .map { (_, samples) ->
            val perSamples = samples.map { it.second }.reversed()
            // groupBy never yields an empty group, so the first() and last() calls in the summary
            // cannot throw here.
            aggregateSamplesIntoSingleSummary(perSamples)
        }
}

/**
 * Aggregates a list of background record samples into a single summary record.
 * The samples are aggregated by computing the average value for each parameter.
 * The resulting summary record contains the start and end timestamps of the input samples.
 *
 * @param samples List of OSTBackgroundRecord to aggregate.
 * @return A summary OSTAggregatedBackgroundRecord containing the aggregated data.
 */
private fun aggregateSamplesIntoSingleSummary(
    samples: List<OSTBackgroundRecord>
): OSTAggregatedBackgroundRecord {

    // Collect the available values of each parameter
    val walkScoreSamples = samples.mapNotNull { it.params[OSTParamName.WALKING_WALK_SCORE] }
    val cadenceSamples = samples.mapNotNull { it.params[OSTParamName.WALKING_CADENCE] }
    val velocitySamples = samples.mapNotNull { it.params[OSTParamName.WALKING_VELOCITY] }
    val doubleSupportSamples = samples.mapNotNull { it.params[OSTParamName.WALKING_DOUBLE_SUPPORT] }
    val strideLengthSamples = samples.mapNotNull { it.params[OSTParamName.WALKING_STRIDE_LENGTH] }
    val stepLengthLeftSamples = samples.mapNotNull { it.params[OSTParamName.WALKING_STEP_LENGTH_LEFT] }
    val stepLengthRightSamples = samples.mapNotNull { it.params[OSTParamName.WALKING_STEP_LENGTH_RIGHT] }
    val stepLengthAsymmetry = samples.mapNotNull { it.params[OSTParamName.WALKING_STEP_LENGTH_ASYMMETRY] }
    val baseWidthSamples = samples.mapNotNull { it.params[OSTParamName.WALKING_BASE_WIDTH] }
    val singleSupportRightSamples = samples.mapNotNull { it.params[OSTParamName.WALKING_SINGLE_SUPPORT_RIGHT] }
    val singleSupportLeftSamples = samples.mapNotNull { it.params[OSTParamName.WALKING_SINGLE_SUPPORT_LEFT] }
    val stanceRightSamples = samples.mapNotNull { it.params[OSTParamName.WALKING_STANCE_RIGHT] }
    val stanceLeftSamples = samples.mapNotNull { it.params[OSTParamName.WALKING_STANCE_LEFT] }
    val stanceAsymmetryPercentSamples = samples.mapNotNull { it.params[OSTParamName.WALKING_STANCE_ASYMMETRY] }
    val stepLengthSamples = samples.mapNotNull { it.params[OSTParamName.WALKING_STEP_LENGTH] }
    val stepLengthDifferenceSamples = samples.mapNotNull { it.params[OSTParamName.WALKING_STEP_LENGTH_DIFF] }
    val consistencySamples = samples.mapNotNull { it.params[OSTParamName.WALKING_CONSISTENCY] }
    val hipRangeSamples = samples.mapNotNull { it.params[OSTParamName.WALKING_HIP_RANGE] }
    val doubleSupportAsymmetrySamples = samples.mapNotNull { it.params[OSTParamName.WALKING_DOUBLE_SUPPORT_ASYMMETRY] }
    val distanceSamples = samples.mapNotNull { it.params[OSTParamName.WALKING_DISTANCE] }
    val cadenceVariabilitySamples = samples.mapNotNull { it.params[OSTParamName.WALKING_CADENCE_VARIABILITY] }
    val velocityVariabilitySamples = samples.mapNotNull { it.params[OSTParamName.WALKING_VELOCITY_VARIABILITY] }
    val stancePercentSamples = samples.mapNotNull { it.params[OSTParamName.WALKING_STANCE] }

    // Each mean covers only records that carry that parameter, so counts can differ per parameter.
    // For example, walk scores 80 and 90 plus a third record without one give 85, not about 56.7.
    // The guard yields null instead of the NaN that average() returns for an empty list.
    val walkScore = if (walkScoreSamples.isNotEmpty()) walkScoreSamples.average().toFloat() else null
    val cadence = if (cadenceSamples.isNotEmpty()) cadenceSamples.average().toFloat() else null
    val velocity = if (velocitySamples.isNotEmpty()) velocitySamples.average().toFloat() else null
    val doubleSupport = if (doubleSupportSamples.isNotEmpty()) doubleSupportSamples.average().toFloat() else null
    val strideLength = if (strideLengthSamples.isNotEmpty()) strideLengthSamples.average().toFloat() else null
    val stepLengthLeft = if (stepLengthLeftSamples.isNotEmpty()) stepLengthLeftSamples.average().toFloat() else null
    val stepLengthRight = if (stepLengthRightSamples.isNotEmpty()) stepLengthRightSamples.average().toFloat() else null
    val stepLengthAsymmetryParam = if (stepLengthAsymmetry.isNotEmpty()) stepLengthAsymmetry.average().toFloat() else null
    val baseWidth = if (baseWidthSamples.isNotEmpty()) baseWidthSamples.average().toFloat() else null
    val singleSupportRight = if (singleSupportRightSamples.isNotEmpty()) singleSupportRightSamples.average().toFloat() else null
    val singleSupportLeft = if (singleSupportLeftSamples.isNotEmpty()) singleSupportLeftSamples.average().toFloat() else null
    val stanceRight = if (stanceRightSamples.isNotEmpty()) stanceRightSamples.average().toFloat() else null
    val stanceLeft = if (stanceLeftSamples.isNotEmpty()) stanceLeftSamples.average().toFloat() else null
    val stanceAsymmetryPercent = if (stanceAsymmetryPercentSamples.isNotEmpty()) stanceAsymmetryPercentSamples.average().toFloat() else null
    val stepLength = if (stepLengthSamples.isNotEmpty()) stepLengthSamples.average().toFloat() else null
    val stepLengthDifference = if (stepLengthDifferenceSamples.isNotEmpty()) stepLengthDifferenceSamples.average().toFloat() else null
    val consistency = if (consistencySamples.isNotEmpty()) consistencySamples.average().toFloat() else null
    val hipRange = if (hipRangeSamples.isNotEmpty()) hipRangeSamples.average().toFloat() else null
    val doubleSupportAsymmetry = if (doubleSupportAsymmetrySamples.isNotEmpty()) doubleSupportAsymmetrySamples.average().toFloat() else null
    val distance = if (distanceSamples.isNotEmpty()) distanceSamples.average().toFloat() else null
    val cadenceVariability = if (cadenceVariabilitySamples.isNotEmpty()) cadenceVariabilitySamples.average().toFloat() else null
    val velocityVariability = if (velocityVariabilitySamples.isNotEmpty()) velocityVariabilitySamples.average().toFloat() else null
    val stancePercent = if (stancePercentSamples.isNotEmpty()) stancePercentSamples.average().toFloat() else null


    // Find the start and end timestamps of the input samples
    val startTimestamp = samples.first().timestamp
    // The start and end timestamps come from list positions, not from min and max. They bracket
    // the samples only if the list is ordered by timestamp.
    val endTimestamp = samples.last().timestamp

    // Create a summary record with the average values of the parameters and the start and end timestamps
    return OSTAggregatedBackgroundRecord(
        startTime = startTimestamp,
        endTime = endTimestamp,
        params = mutableMapOf<OSTParamName, Float>().apply {
            // A parameter seen in no sample is left out of the map rather than stored as zero, so
            // readers must treat a missing key as no data.
            walkScore?.let {
                put(OSTParamName.WALKING_WALK_SCORE, it)
            }

            cadence?.let {
                put(OSTParamName.WALKING_CADENCE, it)
            }

            velocity?.let {
                put(OSTParamName.WALKING_VELOCITY, it)
            }

            doubleSupport?.let {
                put(OSTParamName.WALKING_DOUBLE_SUPPORT, it)
            }

            strideLength?.let {
                put(OSTParamName.WALKING_STRIDE_LENGTH, it)
            }

            stepLengthLeft?.let {
                put(OSTParamName.WALKING_STEP_LENGTH_LEFT, it)
            }

            stepLengthRight?.let {
                put(OSTParamName.WALKING_STEP_LENGTH_RIGHT, it)
            }

            stepLengthAsymmetryParam?.let {
                put(OSTParamName.WALKING_STEP_LENGTH_ASYMMETRY, it)
            }

            baseWidth?.let {
                put(OSTParamName.WALKING_BASE_WIDTH, it)
            }

            singleSupportRight?.let {
                put(OSTParamName.WALKING_SINGLE_SUPPORT_RIGHT, it)
            }

            singleSupportLeft?.let {
                put(OSTParamName.WALKING_SINGLE_SUPPORT_LEFT, it)
            }

            stanceRight?.let {
                put(OSTParamName.WALKING_STANCE_RIGHT, it)
            }

            stanceLeft?.let {
                put(OSTParamName.WALKING_STANCE_LEFT, it)
            }

            stanceAsymmetryPercent?.let {
                put(OSTParamName.WALKING_STANCE_ASYMMETRY, it)
            }

            stepLength?.let {
                put(OSTParamName.WALKING_STEP_LENGTH, it)
            }

            stepLengthDifference?.let {
                put(OSTParamName.WALKING_STEP_LENGTH_DIFF, it)
            }

            consistency?.let {
                put(OSTParamName.WALKING_CONSISTENCY, it)
            }

            hipRange?.let {
                put(OSTParamName.WALKING_HIP_RANGE, it)
            }

            doubleSupportAsymmetry?.let {
                put(OSTParamName.WALKING_DOUBLE_SUPPORT_ASYMMETRY, it)
            }

            distance?.let {
                put(OSTParamName.WALKING_DISTANCE, it)
            }

            cadenceVariability?.let {
                put(OSTParamName.WALKING_CADENCE_VARIABILITY, it)
            }

            velocityVariability?.let {
                put(OSTParamName.WALKING_VELOCITY_VARIABILITY, it)
            }

            stancePercent?.let {
                put(OSTParamName.WALKING_STANCE, it)
            }
        }
    )
}
