/*
 * Registers the battery optimization permission screen as a typed navigation destination and shows
 * it through PermissionRequestScreen. Each tap is first reported to the view model, then passed on
 * to the callback the caller supplied. Screen content comes from DataFactory, with a close icon
 * added to the toolbar and the title recolored from the theme palette. Whether the data usage
 * panel is shown is held in local state that lives only while this destination is composed.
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
    onRequestPermissions:()-> Unit,
    onBackPress:()-> Unit,
    viewModel: PermissionWizardViewModel
){
    composable<BatteryOptimizationRequestScreenDestination> {
        val context = LocalContext.current
        var showInfo by remember { mutableStateOf(false) }
        // Keyed remember returns the same lambda across recompositions until the view model or
        // callback changes, so tracking always runs before the permission request.
        val onAllowClick = remember(viewModel, onRequestPermissions) {
            {
                viewModel.trackAllowButtonClick()
                onRequestPermissions()
            }
        }
        val onCloseClick = remember(viewModel, onBackPress) {
            {
                viewModel.trackCloseButtonClick()
                onBackPress()
            }
        }
        // The safe call leaves a null title as null; only a present title gets the palette color.
        val data = DataFactory.batteryOptimizationPermissionRequest(
            context,
            onAllowClick,
            toolBarData = ToolBarData(rightIcons = listOf(IconData(R.drawable.ic_close, onClick = onCloseClick))
            )
        ).let {data ->
            data.copy(title = data.title?.copy(color = LocalPalette.current.primary.p3))
        }
        PermissionRequestScreen(
            requestData = data,
            showDataUsageInfo = showInfo,
            onInfoClick = remember(viewModel) {
                { checked: Boolean ->
                    // Only the first opening of the info panel is tracked
                    if (!showInfo) {
                        viewModel.trackDataUsageInfoClick()
                    }
                    // The check above reads the previous value, so opening from closed is tracked
                    // and closing is not.
                    showInfo = checked
                }
            },
            onCloseClick = remember(viewModel, onBackPress) {
                {
                    viewModel.trackCloseButtonClick()
                    onBackPress()
                }
            }
        )
    }
}
