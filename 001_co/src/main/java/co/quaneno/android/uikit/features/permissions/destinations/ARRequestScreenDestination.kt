/*
 * Registers the navigation route for the AR permission request screen. Each user action first
 * records a tracking event on the view model, then calls the caller's callback. Screen content
 * comes from DataFactory.physicalPermissionRequest, with a close icon in the toolbar and the title
 * recolored from the theme palette. Local state showInfo controls the data usage info panel.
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
import kotlinx.serialization.Serializable

/**
 * Serializable object used as the type-safe route key for composable.
 */
@Serializable
data object ARRequestScreenDestination : PermissionDestinations

fun NavGraphBuilder.arPermissionRequestScreen(
    onRequestPermissions: () -> Unit,
    onBackPress: () -> Unit,
    viewModel: PermissionWizardViewModel
) {
    composable<ARRequestScreenDestination> {
        var showInfo by remember { mutableStateOf(false) }
        val context = LocalContext.current
        
        // Keyed on viewModel and the callback, so the lambda keeps its identity across
        // recompositions and is rebuilt only if either changes.
        val allowAction = remember(viewModel, onRequestPermissions) {
            {
                viewModel.trackAllowButtonClick()
                onRequestPermissions()
            }
        }
        val closeToolbarAction = remember(viewModel, onBackPress) {
            {
                viewModel.trackCloseButtonClick()
                onBackPress()
            }
        }
        val toolBar = ToolBarData(
            endIcons = listOf(
                IconData(
                    icon = R.drawable.ic_close,
                    onClick = closeToolbarAction
                )
            )
        )

        val screenData = DataFactory.physicalPermissionRequest(
            context = context,
            onSelection = allowAction,
            toolBarData = toolBar
        ).let { data ->
            data.copy(title = data.title?.copy(color = LocalPalette.current.primary.p3))
        }

        // Tracks the data usage info click only when the info is being opened
        val toggleInfo = remember(viewModel) {
            { show: Boolean ->
                if (showInfo.not()) {
                    // showInfo is read when the toggle runs, so false becomes true is tracked,
                    // while true becomes false is not.
                    viewModel.trackDataUsageInfoClick()
                }
                showInfo = show
            }
        }
        
        PermissionRequestScreen(
            screenData = screenData,
            showInfo = showInfo,
            onInfoToggle = toggleInfo,
            onBackPress = remember(viewModel, onBackPress) {
                {
                    viewModel.trackCloseButtonClick()
                    onBackPress()
                }
            }
        )
    }
}
