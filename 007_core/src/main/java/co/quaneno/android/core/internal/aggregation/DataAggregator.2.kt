/*
 * Turns a stream of background interval lists into per-period summaries. Each emitted list has its
 * timestamps converted to UTC calendars, samples whose timestamp does not convert are dropped, and
 * the rest are grouped under a formatted period key. Each group is then collapsed by the private
 * helper into one aggregated record, with summed steps and averaged score and gait metrics. The
 * date format is built once and reused for every emission of the flow.
 */
package co.quaneno.android.core.internal.aggregation

import co.quaneno.android.core.external.models.AggregationWindow
import co.quaneno.android.core.internal.Annotations
import co.quaneno.android.core.internal.data.domain.BackgroundInterval
import co.quaneno.android.core.internal.utils.toDate

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

@Annotations.Internal
suspend fun Flow<List<BackgroundInterval>>.aggregateSamplesByTimePeriod(
    window: AggregationWindow
): Flow<List<DataAggregator>> = withContext(Dispatchers.Default) {
    // The pattern comes from calling toDateFormatString on DAY with the requested window. Whether
    // that pattern contains "HH" decides below if keys are hourly ranges or plain formatted dates.
    val timeFormat = AggregationWindow.DAY.toDateFormatString(window)
    val format = SimpleDateFormat(timeFormat, Locale.getDefault())
    // Uses the same UTC zone as the calendars built below, so the formatted keys match the
    // calendar fields.
    format.timeZone = TimeZone.getTimeZone("UTC")

    // Runs once per emitted list; an empty list yields an empty summary list.
    this@aggregateSamplesByTimePeriod.map { samples ->
        samples.mapNotNull { sample ->
            sample.timestamp.toDate()?.let { date ->
                val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                calendar.time = date
                calendar to sample
            }
        }.groupBy { (calendar, _) ->
            // Hourly windows are keyed as a "start:00 - end:00" range, other windows by the formatted date
            val startTime = format.format(calendar.time)
            // calendar.add mutates the paired calendar. That is acceptable because only the sample
            // half of each pair is used after grouping.
            val endTime = if (timeFormat.contains("HH")) {
                calendar.add(Calendar.HOUR_OF_DAY, 1)
                format.format(calendar.time)
            } else {
                startTime
            }

            if (timeFormat.contains("HH")) {
                "$startTime:00 - ${endTime.substring(endTime.lastIndexOf(' ') + 1)}:00"
            } else {
                startTime
            }
        }.map { (period, pairs) ->
            val samplesInPeriod = pairs.map { it.second }
            // groupBy keeps groups in first-appearance order and never yields an empty group, so
            // the helper's first() always has an element.
            aggregateSamplesIntoSingleSummary(samplesInPeriod, period)
        }
    }
}

private fun aggregateSamplesIntoSingleSummary(
    samples: List<BackgroundInterval>,
    period: String
): DataAggregator {
    // Null step counts add zero.
    val totalSteps = samples.sumOf { it.steps ?: 0 }
    val walkScores = samples.mapNotNull { it.walkScore }
    // toInt truncates the mean. For example, scores 70 and 75 average to 72.5 and become 72.
    val averageWalkScore = if(walkScores.isNotEmpty()) walkScores.average().toInt() else null

    // Gait metrics
    val cadences = samples.mapNotNull { it.cadence }
    val velocities = samples.mapNotNull { it.velocity }
    val doubleSupports = samples.mapNotNull { it.doubleSupport }
    val strideLengths = samples.mapNotNull { it.strideLength }
    val stepLengthLefts = samples.mapNotNull { it.stepLengthLeft }
    val stepLengthRights = samples.mapNotNull { it.stepLengthRight }
    val stepLengthAsymmetries = samples.mapNotNull { it.stepLengthAsymmetry }
    val baseWidths = samples.mapNotNull { it.baseWidth }
    val singleSupportRights = samples.mapNotNull { it.singleSupportRight }
    val singleSupportLefts = samples.mapNotNull { it.singleSupportLeft }
    val stanceRights = samples.mapNotNull { it.stanceRight }
    val stanceLefts = samples.mapNotNull { it.stanceLeft }
    val stanceAsymmetries = samples.mapNotNull { it.stanceAsymmetry }

    // Calculate averages
    val avgCadence = if (cadences.isNotEmpty()) cadences.average().toFloat() else null
    // Each metric averages only its own non-null values, so metrics can rest on different sample
    // counts. The result is null rather than zero when no sample has the value.
    val avgVelocity = if (velocities.isNotEmpty()) velocities.average().toFloat() else null
    val avgDoubleSupport = if (doubleSupports.isNotEmpty()) doubleSupports.average().toFloat() else null
    val avgStrideLength = if (strideLengths.isNotEmpty()) strideLengths.average().toFloat() else null
    val avgStepLengthLeft = if (stepLengthLefts.isNotEmpty()) stepLengthLefts.average().toFloat() else null
    val avgStepLengthRight = if (stepLengthRights.isNotEmpty()) stepLengthRights.average().toFloat() else null
    val avgStepLengthAsymmetry = if (stepLengthAsymmetries.isNotEmpty()) stepLengthAsymmetries.average().toFloat() else null
    val avgBaseWidth = if (baseWidths.isNotEmpty()) baseWidths.average().toFloat() else null
    val avgSingleSupportRight = if (singleSupportRights.isNotEmpty()) singleSupportRights.average().toFloat() else null
    val avgSingleSupportLeft = if (singleSupportLefts.isNotEmpty()) singleSupportLefts.average().toFloat() else null
    val avgStanceRight = if (stanceRights.isNotEmpty()) stanceRights.average().toFloat() else null
    val avgStanceLeft = if (stanceLefts.isNotEmpty()) stanceLefts.average().toFloat() else null
    val avgStanceAsymmetry = if (stanceAsymmetries.isNotEmpty()) stanceAsymmetries.average().toFloat() else null

    // The id is random on every call, so the same period gets a new id on each emission. The
    // timestamp is that of the group's first sample in input order, which is not necessarily the
    // earliest.
    return DataAggregator(
        id = UUID.randomUUID().toString(),
        time = period,
        timestamp = samples.first().timestamp, // Use the first sample's timestamp
        steps = totalSteps,
        score = averageWalkScore,
        isAggregated = true,
        notes = "${samples.size} samples",
        sampleCount = samples.size,
        cadence = avgCadence,
        velocity = avgVelocity,
        strideLength = avgStrideLength,
        stepLengthLeft = avgStepLengthLeft,
        stepLengthRight = avgStepLengthRight,
        stepLengthAsymmetry = avgStepLengthAsymmetry,
        baseWidth = avgBaseWidth,
        doubleSupport = avgDoubleSupport,
        singleSupportRight = avgSingleSupportRight,
        singleSupportLeft = avgSingleSupportLeft,
        stanceRight = avgStanceRight,
        stanceLeft = avgStanceLeft,
        stanceAsymmetry = avgStanceAsymmetry
    )
}
