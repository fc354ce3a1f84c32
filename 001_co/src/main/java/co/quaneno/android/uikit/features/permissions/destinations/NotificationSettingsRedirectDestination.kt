/*
 * Registers a navigation destination for a screen that sends the user to system settings to enable
 * notifications. The serializable route carries the permission mode, which is read back from the
 * back stack entry and passed to DataFactory to build the screen content. The close, back,
 * settings and info actions each log an event on the shared view model first, then call the
 * caller's callback or toggle the local info-sheet state.
 */
package co.quaneno.android.uikit.features.permissions.destinations

import co.quaneno.android.uikit.features.permissions.OSTPermissionMode
import kotlinx.serialization.Serializable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.features.permissions.PermissionRequestScreen
import co.quaneno.android.uikit.features.permissions.PermissionWizardViewModel
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData
import co.quaneno.android.uikit.ui.theme.LocalPalette

/**
 * Serializable so type-safe navigation can encode permissionMode into the route and toRoute can
 * decode it again.
 */
@Serializable
data class NotificationSettingsRedirectDestination(
    val permissionMode: OSTPermissionMode
) : PermissionDestinations

fun NavGraphBuilder.notificationSettingsRedirect(
    onAskLater: () -> Unit,
    onGoToSystemSettings: () -> Unit,
    viewModel: PermissionWizardViewModel,
) {
    composable<NotificationSettingsRedirectDestination> { navBackStackEntry ->
        val context = LocalContext.current
        // Held with remember only, so the sheet state lasts across recompositions but is not saved
        // when the activity is recreated.
        var isInfoSheetVisible by remember { mutableStateOf(false) }

        val permissionMode = navBackStackEntry.toRoute<NotificationSettingsRedirectDestination>().permissionMode

        // Keyed on both the view model and the callback, so the lambda is rebuilt if either
        // changes instead of keeping a stale reference.
        val onResolveSystemPermissionClickedInSettings = remember(viewModel, onGoToSystemSettings) {
            {
                viewModel.trackGoToSettingsButtonClick()
                onGoToSystemSettings()
            }
        }

        val onCloseClicked = remember(viewModel, onAskLater) {
            {
                viewModel.trackCloseButtonClick()
                onAskLater()
            }
        }

        // Logs the info click only when the sheet is hidden at call time, so a call while it is
        // open just updates the state.
        val onInfoClose: (Boolean) -> Unit = remember(viewModel) {
            { openState ->
                if(!isInfoSheetVisible)
                    viewModel.trackDataUsageInfoClick()
                isInfoSheetVisible = openState
            }
        }

        val iconsSet = listOf(
            IconData(
                icon = R.drawable.ic_close,
                onClick = onCloseClicked,
            )
        )

        // After building the content, the title colour is replaced with palette primary p3; a null
        // title stays null.
        val settingsRedirectContent = DataFactory.notificationSettingsRequest(
            context = context,
            permissionMode = permissionMode,
            onSelection = onResolveSystemPermissionClickedInSettings,
            toolBarData = ToolBarData(
                endIcons = iconsSet
            ),
        ).let { permissionRequestData ->
            permissionRequestData.copy(title = permissionRequestData.title?.copy(color = LocalPalette.current.primary.p3))
        }

        // System back uses the close handler, so it also logs the close and calls onAskLater.
        PermissionRequestScreen(
            screenData = settingsRedirectContent,
            showInfo = isInfoSheetVisible,
            onInfoToggle = onInfoClose,
            onBackPress = onCloseClicked
        )
    }
}
