/*
 * Registers the static STS error destination on a navigation graph and adds two previews of its
 * screen data. The destination remembers a factory that turns a context and callbacks into screen
 * data through DataFactory. It passes that factory, the activity and the measurement getters to
 * ErrorScreen. The previews render the same data directly through UiKitScreen.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.UiKitScreen

/**
 * Used as both errorType and screenName, so the two labels always match.
 */
private const val ERROR_TYPE = "sts_static"

fun NavGraphBuilder.stsStaticErrorScreen(
    secondaryAction: () -> Unit,
    navigateToStart: () -> Unit,
    activity: () -> OSTActivityType,
    getMeasurementSeconds: () -> Int,
    getSteps: () -> Int,
    getPerceptionUuid: () -> String?,
    onEnterResultsManually: (() -> Unit)? = null
) {
    composable<ErrorStaticStsDestination> {
        // Keyed only on onEnterResultsManually, so the factory lambda is rebuilt only when that
        // callback changes; context and the other callbacks arrive per call.
        val screenDataFactory = remember(onEnterResultsManually) {
            { context: Context, onSelection: () -> Unit, onSecondary: (() -> Unit)? ->
                DataFactory.stsStaticErrorScreenData(
                    context = context,
                    onSelection = onSelection,
                    onSecondaryAction = onSecondary,
                    onEnterResultsManually = onEnterResultsManually
                )
            }
        }
        // activity() is read on each composition, while the other getters go in unevaluated. Back
        // press and the main selection both lead to navigateToStart.
        ErrorScreen(
            onBackPress = navigateToStart,
            onSelection = navigateToStart,
            onSecondaryAction = secondaryAction,
            screenDataFactory = screenDataFactory,
            activityType = activity(),
            errorType = ERROR_TYPE,
            getMeasurementSeconds = getMeasurementSeconds,
            getSteps = getSteps,
            getPerceptionUuid = getPerceptionUuid,
            appSection = "activities",
            screenName = ERROR_TYPE
        )
    }
}

@Preview(name = "STS Static – with manual link", showBackground = true)
@Composable
private fun ErrorStsStaticWithManualLinkPreview() {
    val context = LocalContext.current
    // Remembered no-op lambdas keep the same instances across preview recompositions.
    val onEnter = remember { {} }
    val onSec = remember { {} }
    val onManual = remember { {} }

    UiKitScreen(
        screenData = DataFactory.stsStaticErrorScreenData(context, onEnter, onSec, onManual)
    )
}

@Preview(name = "STS Static – no manual link", showBackground = true)
@Composable
private fun ErrorStsStaticWithoutManualLinkPreview() {
    val context = LocalContext.current
    val onEnter = remember { {} }
    val onSec = remember { {} }
    UiKitScreen(
        screenData = DataFactory.stsStaticErrorScreenData(context, onEnter, onSec, onEnterResultsManually = null)
    )
}
