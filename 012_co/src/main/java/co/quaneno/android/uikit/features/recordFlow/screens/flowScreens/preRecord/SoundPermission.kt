/*
 * Adds two navigation routes to the graph, and both show PermissionRequestScreen with screen data
 * that DataFactory builds from the current context and the given callbacks. primaryAction is used
 * on both screens: it is the skip action on the first and the selection action on the second.
 * onAskMicrophonePermission is used only on the first route, and onGoToSettings only on the
 * second.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord

import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.features.permissions.PermissionRequestScreen
import co.quaneno.android.uikit.utils.test

fun NavGraphBuilder.soundPermissionScreen(
    primaryAction: () -> Unit,
    onAskMicrophonePermission: () -> Unit,
    onGoToSettings: () -> Unit
) {
    // This screen is shown when navigation targets SoundPermissionDestination; here the selection
    // asks for microphone permission.
    composable<SoundPermissionDestination> {
        val context = LocalContext.current
        // Both routes use this same test tag, so a test that finds it cannot tell which of the two
        // screens is showing.
        val modifier =
            Modifier
                .test("Sound permissions screen")
        PermissionRequestScreen(
            screenData = DataFactory.soundPermissionData(
                context = context,
                onSelection = onAskMicrophonePermission,
                onSkip = primaryAction,
            ),
            modifier
        )
    }
    // Settings is offered here instead of a permission request, and the selection runs
    // primaryAction.
    composable<SoundPermissionDeniedAlwaysDestination> {
        val context = LocalContext.current
        val modifier =
            Modifier
                .test("Sound permissions screen")
        PermissionRequestScreen(
            screenData = DataFactory.soundPermissionDeniedAlwaysData(
                context = context,
                onGoToSettings = onGoToSettings,
                onSelection = primaryAction,
            ),
            modifier,
        )
    }
}
