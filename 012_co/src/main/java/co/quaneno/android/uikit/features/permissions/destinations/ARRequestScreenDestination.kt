/*
 * Registers the AR permission request destination on a navigation graph and builds its screen from
 * DataFactory's physical permission request data, with the title recolored from the palette. The
 * allow, close and info-toggle actions each record an event on the view model first. Allow and
 * close then call the caller's callback, and the info toggle updates local state.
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

fun NavGraphBuilder.arPermissionRequestScreen(
    onRequestPermissions: () -> Unit,
    onBackPress: () -> Unit,
    viewModel: PermissionWizardViewModel
) {
    composable<ARRequestScreenDestination> { _ ->
        val context = LocalContext.current
        // Held with remember, not rememberSaveable, so it starts false again whenever this entry's
        // content is composed anew.
        var showInfo by remember { mutableStateOf(false) }

        // Keyed on the view model and callback, so the same lambda is kept across recompositions
        // until either one changes.
        val handleAllowClick = remember(viewModel, onRequestPermissions) {
            {
                viewModel.trackAllowButtonClick()
                onRequestPermissions()
            }
        }

        val handleCloseClick = remember(viewModel, onBackPress) {
            {
                viewModel.trackCloseButtonClick()
                onBackPress()
            }
        }

        val topBarData = ToolBarData(
            iconsLeft = listOf(
                IconData(
                    iconRes = R.drawable.ic_close,
                    onClickAction = handleCloseClick
                )
            )
        )

        val baseScreenData = DataFactory.physicalPermissionRequest(
            context = context,
            onAllowClick = handleAllowClick,
            toolBarData = topBarData
        )

        // Only the title color changes; a null title stays null.
        val screenData = baseScreenData.copy(
            title = baseScreenData.title?.copy(
                color = LocalPalette.current.primary.p3
            )
        )

        // The lambda reads showInfo through its state delegate, so it sees the current value even
        // though it is keyed only on the view model. Any call made while the panel is closed
        // records the click, for example toggle(true) from false.
        val handleInfoToggle = remember(viewModel) {
            { toggle: Boolean ->
                if (!showInfo) viewModel.trackDataUsageInfoClick()
                showInfo = toggle
            }
        }

        PermissionRequestScreen(
            screenData = screenData,
            showInfo = showInfo,
            onInfoToggle = handleInfoToggle,
            onClose = remember(viewModel, onBackPress) {
                {
                    viewModel.trackCloseButtonClick()
                    onBackPress()
                }
            }
        )
    }
}
