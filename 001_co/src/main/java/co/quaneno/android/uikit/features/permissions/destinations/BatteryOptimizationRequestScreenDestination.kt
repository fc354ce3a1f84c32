/*
 * Registers the navigation route for the battery optimization permission request screen. Inside
 * it, DataFactory builds the screen content, and each button first makes a viewModel tracking call
 * and then calls the caller's callback. The showInfo flag is held in remembered composable state,
 * while the screen data is rebuilt on each recomposition.
 */
package co.quaneno.android.uikit.features.permissions.destinations

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.features.permissions.PermissionRequestScreen
import co.quaneno.android.uikit.features.permissions.PermissionWizardViewModel
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData
import co.quaneno.android.uikit.ui.theme.LocalPalette

internal fun NavGraphBuilder.batteryOptimizationPermissionRequestScreen(
    onRequestPermissions: () -> Unit,
    onBackPress: () -> Unit,
    viewModel: PermissionWizardViewModel,
    ) {
    // The route type comes from the type argument, so this entry is shown whenever
    // BatteryOptimizationRequestScreenDestination is navigated to.
    composable<BatteryOptimizationRequestScreenDestination> {
        val context = LocalContext.current
        var showInfo by remember { mutableStateOf(false) }

        val screenData = DataFactory.batteryOptimizationPermissionRequest(
            context = context,
            onSelection = {
                viewModel.trackAllowButtonClick()
                onRequestPermissions()},
            toolBarData = ToolBarData(
                startIcon = IconData(
                    icon = R.drawable.ic_close,
                    onClick = {
                        viewModel.trackCloseButtonClick()
                        onBackPress()
                    }
                )
            )
        ).let {
            // Only the title color is replaced with the palette's p3. A null title stays null.
            it.copy(title = it.title?.copy(color = LocalPalette.current.primary.p3))
        }
        PermissionRequestScreen(
            screenData = screenData,
            showInfo = showInfo,
            onInfoToggle = {
                if (!showInfo) {
                    // This checks the current state rather than the requested one, so opening the
                    // info from a closed state logs one click and closing it logs none.
                    viewModel.trackDataUsageInfoClick()
                }
                showInfo = it
            },
            onBackPress = {
                viewModel.trackCloseButtonClick()
                onBackPress()
            },
        )
    }
}
