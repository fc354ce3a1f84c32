/*
 * Renders a walk summary screen through EmptyAnalysisScreen, filled from the current motion
 * measurement. On each composition it sets the toolbar title and exit handler, turns the toolbar
 * on, and builds the screen data, using fallbacks wherever the measurement or its fields are null.
 * Leaving from the toolbar goes through a WalkSummaryExitAction that is built once from the view
 * model and onExit. The continue button calls onExit directly.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.navigation.NavBackStackEntry

import co.quaneno.android.core.external.models.measurement.OSTMotionMeasurement
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screens.recording.MotionRecorderViewModel
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.EmptyAnalysisScreenData
import co.quaneno.android.uikit.features.recordFlow.screensData.Recommendation
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData

import java.util.Date

class WalkSummaryScreenContent(
    private val toolbar: MutableState<ToolBarData>,
    private val onExit: () -> Unit,
    private val viewModel: MotionRecorderViewModel,
    private val showToolbar: MutableState<Boolean>,
    private val motionMeasurement: MutableState<OSTMotionMeasurement?>,
) {

    /**
     * Built once when the class is created, so every recomposition hands the same exit handler
     * instance to the toolbar.
     */
    private val exitAction = WalkSummaryExitAction(
        viewModel = viewModel,
        onExit = onExit
    )

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // These run during composition, so the toolbar title, exit handler and visibility flag are
        // written again on every recomposition of this screen.
        toolbar.adjustToolBar(stringResource(R.string.walk_summary), exitAction)
        showToolbar.value = true
        // If no measurement is set, viewDate becomes the current time at composition. The steps
        // text is then steps_measured formatted with the "no" string in place of a count. When
        // metadata.steps is present, that value is formatted in instead. The recommendation uses a
        // fixed icon and two fixed string lines, and the button uses a fixed label style.
        EmptyAnalysisScreen (
            modifier = Modifier,
            data = EmptyAnalysisScreenData(
                viewDate = motionMeasurement.value?.timestamp ?: Date(),
                stepsMeasured = stringResource(R.string.steps_measured, motionMeasurement.value?.metadata?.steps ?: stringResource(R.string.no)),
                title = stringResource(R.string.great_job_on_completing_a_walk),
                description = stringResource(R.string.we_managed_to_capture_the_number_of_steps_but_not_a_full_gait_analysis),
                recommendation = Recommendation(
                    icon = R.drawable.ic_parameter_icon,
                    title = stringResource(R.string.for_a_complete_gait_analysis),
                    listOf(
                        stringResource(R.string.empty_analyis_recommendation_1),
                        stringResource(R.string.empty_analysis_recomendation_2),
                )
                ),
                actionButton = BrandButtonData(
                    text =  TextData(
                        text = stringResource(R.string.continue_camel_case),
                        letterSpacing = 24.sp,
                        fontWeight = FontWeight.W600
                    ),
                     action = onExit
                )
            )
        )
    }
}
