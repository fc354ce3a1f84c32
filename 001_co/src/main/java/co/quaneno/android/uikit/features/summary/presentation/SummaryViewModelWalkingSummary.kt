/*
 * Fills the summary screen's state from one daily background measurement, with all writes made on
 * the main dispatcher. The insights tab is always set to an error card. The gait lab tab gets an
 * error card or items built from the parameters that have a norm. The main card is built from the
 * measurement's timestamp, step count and walk score. It suspends, so it must be called from a
 * coroutine.
 */
package co.quaneno.android.uikit.features.summary.presentation

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.monitoring.OSTDailyBackgroundMeasurement
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.summary.components.OSTTabData
import co.quaneno.android.uikit.features.summary.models.EmptyStateData
import co.quaneno.android.uikit.features.summary.models.MainParamItem
import co.quaneno.android.uikit.features.summary.models.SummaryListState
import co.quaneno.android.uikit.utils.toMainParamTitle

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SummaryViewModel.updateWalkingSummary(
    dailyMeasurement: OSTDailyBackgroundMeasurement,
) {
    // Read before the context switch; it is null when the measurement has no walk score, and that
    // null reaches both the card value and the circle color.
    val walkingWalkScore = dailyMeasurement.parameters[OSTParamName.WALKING_WALK_SCORE]
    withContext(Dispatchers.Main) {
        isLoading.value = false

        // The insights tab gets this error state on every call, whatever the measurement holds.
        insightsScreenState.value = SummaryListState.Insights.Error(
            EmptyStateData(
                icon = IconData(R.drawable.ic_message_alert),
                title = TextData(
                    text = resourceProvider.getString(R.string.no_additional_insights),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.W700,
                ),
                description = TextData(
                    text = resourceProvider.getString(R.string.you_did_great_we_encountered_a_problem_in_loading_additional_insights),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.W400,
                ),
            )
        )

        val params = dailyMeasurement.parameters
        // Keeps only the parameters for which the motion service returns a norm; for example,
        // three parameters with norms for two of them give a two-entry map.
        val norms = params.mapNotNull { entry ->
            val norm = motionService.getNormByName(entry.key)
            if (norm != null) entry.key to norm else null
        }.toMap()

        // An empty norm map, including one from a measurement with no parameters, shows the error
        // card instead of an empty success list.
        gatLabScreenState.value = if (norms.isEmpty()) {
            SummaryListState.GaitLab.Error(
                EmptyStateData(
                    icon = IconData(R.drawable.ic_message_alert),
                    title = TextData(
                        text = resourceProvider.getString(R.string.no_additional_insights),
                        fontSize = 28.sp,
                        fontWeight = FontWeight.W700,
                    ),
                    description = TextData(
                        text = resourceProvider.getString(R.string.you_did_great_we_encountered_a_problem_in_loading_additional_insights),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.W400,
                    ),
                )
            )
        } else {
            SummaryListState.GaitLab.Success(
                createGaitLabItems(norms, params)
            )
        }

        // Built in the same main-thread block as the tab states, after both of them are set.
        mainParamCardItem.value = MainParamItem(
            title = Date(dailyMeasurement.timestamp).toMainParamTitle(showDuration = false),
            steps = dailyMeasurement.parameters.getOrDefault(OSTParamName.WALKING_STEPS, 0.0f)
                .toInt(),
            "",
            durationUnits = resourceProvider.getString(R.string.walk_duration_unit),
            hasDescription = true,
            showsPercentSign = true,
            tabs = listOf(
                OSTTabData(
                    title = resourceProvider.getString(R.string.gait_lab),
                    0,
                    testTag = "summary_tab_gait"
                ),
            ),
            true,
            false,
            false,
            mainParamValue = walkingWalkScore,
            comment = resourceProvider.getString(R.string.of_100),
            pointCircleColor = backgroundRecordCircleColor(walkingWalkScore),
            progress = 1f,
        )
    }
}
