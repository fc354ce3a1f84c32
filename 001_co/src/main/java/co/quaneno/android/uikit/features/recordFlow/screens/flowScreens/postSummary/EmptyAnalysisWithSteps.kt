/*
 * Registers a navigation-graph screen that shows the empty analysis layout with a timestamp, a
 * step-based title and a continue button. The caller supplies the timestamp, the optional step
 * count, an activity-type provider and a completion callback. The analytics tracker is fetched
 * from the service locator, and an entry event is logged on first composition. Clicking continue
 * logs the step value and then calls onDone.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.postSummary

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.di.UiKitServiceLocator
import co.quaneno.android.uikit.features.recordFlow.screens.EmptyAnalysisScreen
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.EmptyAnalysisScreenData
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.ui.theme.LocalPalette
import java.util.Date

/**
 * activity is a lambda, so its value is read only when an event is tracked, not when the graph is
 * built.
 */
fun NavGraphBuilder.emptyAnalysisWithStepsScreen(timestamp: Date, steps: Int?, activity: () -> OSTActivityType, onDone: () -> Unit) {
    composable<EmptyAnalysisWithStepsDestination> {
        // remember keeps the tracker lookup across recompositions, so the locator is not queried
        // again each time.
        val analyticsTracker = remember { UiKitServiceLocator.recordFlowAnalyticsTracker }
        // Keyed on Unit, the effect runs once when the destination enters composition, not on each
        // recomposition.
        LaunchedEffect(Unit) {
            analyticsTracker.trackEnterResultsManuallyScreen(activity(), "error")
        }
        // A null steps value puts the R.string.no text into the title in place of a number and is
        // logged as an empty string on click. For example, steps = 1200 puts 1200 in the title and
        // logs "1200".
        EmptyAnalysisScreen(
            modifier = Modifier,
            screenData = EmptyAnalysisScreenData(
                timeStamp = timestamp,
                title = stringResource(R.string.steps_measured, steps ?: stringResource(R.string.no)),
                steps = steps,
                brandButtonData = BrandButtonData(
                    text = TextData(
                        text = stringResource(R.string.continue_camel_case),
                        fontSize = 24.sp,
                        fontWeight = FontWeight.W600
                    ),
                    onClick = {
                        analyticsTracker.trackEnterResultsManuallySaveClicked(activity(), steps?.toString() ?: "")
                        onDone()
                    }
                )
            )
        )
    }
}
