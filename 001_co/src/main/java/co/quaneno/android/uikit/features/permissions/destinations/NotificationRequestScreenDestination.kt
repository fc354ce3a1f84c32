/*
 * Declares a serializable route that carries an OSTPermissionMode and registers the notification
 * permission request screen for it. The mode is decoded back from the back stack entry and passed
 * to DataFactory to build the content. Click callbacks are remembered with the viewModel and
 * caller lambdas as keys, so they keep their identity across recompositions unless those inputs
 * change. The close icon and the back press both record a close click before calling onBackPress.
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

@Serializable
internal data class NotificationRequestScreenDestination(val permissionMode: OSTPermissionMode): PermissionDestinations

fun NavGraphBuilder.notificationPermissionRequestScreen(
    onRequestPermissions: () -> Unit,
    onBackPress: () -> Unit,
    viewModel: PermissionWizardViewModel
) {
    composable<NotificationRequestScreenDestination> {
        val context = LocalContext.current

        // toRoute decodes the arguments stored in this back stack entry into a
        // NotificationRequestScreenDestination instance.
        val route = it.toRoute<NotificationRequestScreenDestination>()
        val mode = route.permissionMode

        var showInfo by remember { mutableStateOf(false) }

        // Stable click callbacks
        val onAllow = remember(viewModel, onRequestPermissions) {
            {
                viewModel.trackAllowButtonClick()
                onRequestPermissions()
            }
        }
        val onClose = remember(viewModel, onBackPress) {
            {
                viewModel.trackCloseButtonClick()
                onBackPress()
            }
        }

        // Toolbar with a single close icon
        val toolBar = ToolBarData(endIcons = listOf(IconData(R.drawable.ic_close, onClick = onClose)))

        // The mode and onAllow are passed positionally, so changing the parameter order in
        // DataFactory would silently swap their meaning.
        val screenData = DataFactory.notificationPermissionRequest(
            context,
            mode,
            onAllow,
            toolBarData = toolBar
        )
        // Recolor title only (other styles untouched)
        val data = screenData.copy(
            title = screenData.title?.copy(color = LocalPalette.current.primary.p3)
        )

        // Toggles the data-usage info; the click is tracked while the info isn't shown yet
        val onShowInfoChange = remember(viewModel) {
            { open: Boolean ->
                if (!showInfo) viewModel.trackDataUsageInfoClick()
                // The lambda reads and writes the delegated state when it is called, not when it
                // is created. That is why keying remember on viewModel alone still sees the
                // current showInfo.
                showInfo = open
            }
        }

        // This behaves the same as onClose, so the toolbar close icon and the system back press
        // log the same event.
        val onBack = remember(viewModel, onBackPress) {
            {
                viewModel.trackCloseButtonClick()
                onBackPress()
            }
        }

        // The remembered callbacks and the recolored data are what feed the shared permission
        // screen.
        PermissionRequestScreen(
            screenData = data,
            showInfo = showInfo,
            onInfoToggle = onShowInfoChange,
            onBackPress = onBack
        )
    }
}
