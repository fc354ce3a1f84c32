/*
 * Registers the notification-settings redirect screen in a navigation graph. It decodes the
 * route's permission mode, builds screen data through DataFactory, recolors the title and renders
 * PermissionRequestScreen. Each button callback reports the click to the view model first, then
 * calls the caller's handler, so tracking runs before navigation. Whether the data-usage info is
 * shown is kept in local remembered state.
 */
package co.quaneno.android.uikit.features.permissions.destinations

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

internal fun NavGraphBuilder.notificationSettingsRedirect(
    onAskLater: () -> Unit,
    onGoToSystemSettings: () -> Unit,
    viewModel: PermissionWizardViewModel,
) {
    composable<NotificationSettingsRedirectDestination> { backStackEntry ->
        val context = LocalContext.current
        // Uses remember rather than rememberSaveable, so this flag is not restored after a
        // configuration change.
        var showDataUsageInfo: Boolean by remember { mutableStateOf(false) }
        val data = backStackEntry.toRoute<NotificationSettingsRedirectDestination>()
        val permissionMode = data.permissionMode

        // Shadows the parameter and is remembered on the view model and handler, which keeps the
        // lambda's identity across recompositions.
        val onGoToSystemSettings = remember(viewModel, onGoToSystemSettings) {
            {
                viewModel.trackGoToSettingsButtonClick()
                onGoToSystemSettings()
            }
        }

        val onCloseButtonClick = remember(viewModel, onAskLater) {
            {
                viewModel.trackCloseButtonClick()
                onAskLater()
            }
        }

        val requestData = DataFactory.notificationSettingsRequest(
            context = context,
            permissionMode = permissionMode,
            onGoToSettingsButtonClick = onGoToSystemSettings,
            toolbarData = ToolBarData(
                rightIcons = listOf(
                    IconData(
                        icon = R.drawable.ic_close,
                        onClick = onCloseButtonClick,
                    ),
                ),
            ),
        )
        // Only the title's color changes, to the palette's p3 primary shade; a null title stays
        // null.
        val screenData = requestData.copy(
            title = requestData.title?.copy(
                color = LocalPalette.current.primary.p3,
            ),
        )

        // Keyed only on viewModel, yet it reads the delegated state on each call, so it sees the
        // current value. Tracking fires only while the info is hidden: a call while it is false
        // tracks, but closing it from true does not.
        val onDataUsageInfoClick = remember(viewModel) {
            { isVisible: Boolean ->
                if (showDataUsageInfo.not()) {
                    viewModel.trackDataUsageInfoClick()
                }
                showDataUsageInfo = isVisible
            }
        }

        PermissionRequestScreen(
            data = screenData,
            isDataUsageInfoVisible = showDataUsageInfo,
            onDataUsageInfoClick = onDataUsageInfoClick,
            onCancelButtonClick = remember(viewModel, onAskLater) {
                {
                    viewModel.trackCloseButtonClick()
                    onAskLater()
                }
            },
        )
    }
}
