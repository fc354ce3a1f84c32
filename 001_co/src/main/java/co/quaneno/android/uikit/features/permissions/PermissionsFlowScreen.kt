/*
 * Shows a permissions flow in which the view model, not the individual screens, decides which step
 * appears. The composable collects `viewModel.currentDestination` and navigates whenever it emits
 * a destination that isn't already on screen. Each of the six registered destinations shares the
 * same view model. Each receives the caller's callbacks for back navigation, the permission
 * request or opening system settings. The caller-supplied `startDestination` is shown until the
 * view model emits something else.
 */
package co.quaneno.android.uikit.features.permissions

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import co.quaneno.android.uikit.features.permissions.destinations.arPermissionRequestScreen
import co.quaneno.android.uikit.features.permissions.destinations.arSettingsRedirect
import co.quaneno.android.uikit.features.permissions.destinations.batteryOptimizationPermissionRequestScreen
import co.quaneno.android.uikit.features.permissions.destinations.notificationPermissionRequestScreen
import co.quaneno.android.uikit.features.permissions.destinations.notificationSettingsRedirect
import co.quaneno.android.uikit.features.permissions.destinations.permissionExplanationDestination
import co.quaneno.android.uikit.features.permissions.destinations.PermissionDestinations
import co.quaneno.android.uikit.utils.enterTransition
import co.quaneno.android.uikit.utils.exitTransition
import co.quaneno.android.uikit.utils.popEnterTransition
import co.quaneno.android.uikit.utils.popExitTransition

@Composable
fun PermissionsFlowScreen(
    modifier: Modifier = Modifier,
    viewModel: PermissionWizardViewModel,
    onGoToSystemSettings: () -> Unit,
    onBackPress: () -> Unit,
    onRequestPermissions: () -> Unit,
    startDestination: PermissionDestinations,
) {
    val navigator = rememberNavController()
    // A null value means the view model has not picked a step, so the effect below does nothing
    // and the start destination stays visible.
    val destinations by viewModel.currentDestination.collectAsState()

    // Follow the destination emitted by the view model unless it is already shown.
    LaunchedEffect(destinations) {
        destinations?.let { dest ->
            if (navigator.currentDestination?.hasRoute(dest::class) != true) {
                navigator.navigate(dest) {
                    // Clearing back to the start destination keeps the back stack at most two
                    // entries deep: for start → A → B, navigating to B leaves [start, B], so back
                    // returns to start.
                    popUpTo(navigator.graph.startDestinationId) {
                        inclusive = false
                    }
                    // Prevents a second copy of the same destination being pushed on top of
                    // itself.
                    launchSingleTop = true
                }
            }
        }
    }
    NavHost(
        navController = navigator,
        startDestination = startDestination,
        modifier = modifier.fillMaxSize(),
        enterTransition = enterTransition,
        exitTransition = exitTransition,
        popEnterTransition = popEnterTransition,
        popExitTransition = popExitTransition
    ) {
        arPermissionRequestScreen(
            onRequestPermissions = { onRequestPermissions() },
            onBackPress = onBackPress,
            viewModel = viewModel
        )
        // Here and in both settings redirects, "ask later" uses `onBackPress`, so deferring leaves
        // the flow exactly as a back press does.
        permissionExplanationDestination(
            viewModel = viewModel,
            onAskLater = onBackPress
        )
        arSettingsRedirect(
            onAskLater = onBackPress,
            viewModel = viewModel,
            onGoToSystemSettings = onGoToSystemSettings
        )
        notificationPermissionRequestScreen(
            onRequestPermissions = onRequestPermissions,
            onBackPress = onBackPress,
            viewModel = viewModel
        )
        notificationSettingsRedirect(
            onAskLater = onBackPress,
            viewModel = viewModel,
            onGoToSystemSettings = onGoToSystemSettings
        )
        batteryOptimizationPermissionRequestScreen(
            onRequestPermissions = onRequestPermissions,
            onBackPress = onBackPress,
            viewModel = viewModel
        )
    }
}
