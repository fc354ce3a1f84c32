/*
 * Pushes one day's background measurement into the summary view model's screen states. A suspend
 * extension reads the walk score, then switches to the main dispatcher to write every state value.
 * The insights screen is set to an error state unconditionally. The gait lab screen gets items
 * only for parameters that the motion service has a norm for. The main parameter card shows the
 * step count and walk score.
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

suspend fun SummaryViewModel.updateSummaryItems(dailyBackgroundMeasurement: OSTDailyBackgroundMeasurement) {
    // Read before the main-thread switch; null when the parameter map has no walk score entry.
    val walkScoreValue = dailyBackgroundMeasurement.parameters[OSTParamName.WALKING_WALK_SCORE]

    // The state values below are written on the main thread, and the caller stays suspended until
    // the whole block finishes.
    withContext(Dispatchers.Main) {
        isLoading.value = false

        // Insights always end in this error state here, whatever the measurement contains.
        insightsScreenState.value = SummaryListState.Insights.Error(
            emptyStateData = EmptyStateData(
                icon = IconData(R.drawable.ic_message_alert),
                title = TextData(
                    text = resourceProvider.getString(R.string.no_additional_insights),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.W700
                ),
                description = TextData(
                    text = resourceProvider.getString(R.string.you_did_great_we_encountered_a_problem_in_loading_additional_insights),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.W400
                )
            )
        )


        val parameters = dailyBackgroundMeasurement.parameters

        // Keeps only parameters that have a norm, e.g. parameters {A, B} where only A has a norm
        // gives {A to normA}.
        val dailyNorms = parameters.mapNotNull { parameter ->
            val norm = motionService.getNormByName(parameter.key)
            if (norm != null) {
                parameter.key to norm
            } else {
                null
            }
        }.toMap()

        // Empty when no parameter has a norm, which includes an empty parameter map; then the gait
        // lab shows the same error content as insights.
        gatLabScreenState.value = if (dailyNorms.isEmpty()) {
            SummaryListState.GaitLab.Error(
                emptyStateData = EmptyStateData(
                    icon = IconData(R.drawable.ic_message_alert),
                    title = TextData(
                        text = resourceProvider.getString(R.string.no_additional_insights),
                        fontSize = 28.sp,
                        fontWeight = FontWeight.W700
                    ),
                    description = TextData(
                        text = resourceProvider.getString(R.string.you_did_great_we_encountered_a_problem_in_loading_additional_insights),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.W400
                    )
                )
            )
        } else {
            // Receives the full parameter map, not only the entries that have norms.
            SummaryListState.GaitLab.Success(createGaitLabItems(norms = dailyNorms, parameters))
        }

        mainParamCardItem.value = MainParamItem(
            Date(dailyBackgroundMeasurement.timestamp).toMainParamTitle(showTime = false),
            parameters.getOrDefault(OSTParamName.WALKING_STEPS, 0f).toInt(),
            "",
            resourceProvider.getString(R.string.walk_duration_unit),
            true,
            true,
            listOf(
                OSTTabData(
                    title = resourceProvider.getString(R.string.gait_lab),
                    tabContainerId = 0
                )
            ),
            true,
            false,
            false,
            walkScoreValue,
            resourceProvider.getString(R.string.of_100),
            walkScoreValue.getBackgroundRecordCircleColor()
        )
    }
}
