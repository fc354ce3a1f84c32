/*
 * Adds a navigation destination that shows EmptyAnalysisScreen after a walk. It builds the screen
 * data inline from the walk's start time and optional step count, a warning icon tinted with the
 * palette's error color, a congratulation message and a Continue button that calls onDone.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.postSummary

import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screens.EmptyAnalysisScreen
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.EmptyAnalysisScreenData
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.ui.theme.LocalPalette

import java.util.Date

/**
 * timestamp and steps are captured when the graph is built, so the screen shows those values
 * rather than reading them when it is opened.
 */
fun NavGraphBuilder.emptyAnalysisWithStepsScreen(
    timestamp: Date,
    steps: Int?,
    onDone: () -> Unit
) {
    composable<EmptyAnalysisWithStepsDestination> {
       // With steps null, the steps text is filled with the localized "no" string instead of a
       // number, while totalSteps still passes null on.
       EmptyAnalysisScreen(
           modifier = Modifier,
           data = EmptyAnalysisScreenData(
              currentStartTime = timestamp,
              totalStepsText = stringResource(R.string.steps_measured, steps ?: stringResource(R.string.no)),
              warningIcon = IconData(
                  icon = R.drawable.ic_warning,
                  tint = LocalPalette.current.error.p2
              ),
              messageText = stringResource(R.string.great_job_on_completing_a_walk),
              totalSteps = steps,
              continueButton = BrandButtonData(
                  TextData(
                      text = stringResource(R.string.continue_camel_case),
                      tSize = 24.sp,
                      tWeight = FontWeight.W600
                  ),
                  onClicked = onDone
              )
           )
       )
    }
}
