/*
 * Registers the navigation destination that asks the user to grant a permission from system
 * settings. It builds the screen data from a factory, adds a close icon, recolours the title and
 * hands the result to PermissionRequestScreen. Each user action first records an analytics event
 * on the view model and then calls the caller's navigation callback.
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

fun NavGraphBuilder.arSettingsRedirect(
    onAskLater: () -> Unit,
    onGoToSystemSettings: () -> Unit,
    viewModel: PermissionWizardViewModel
) {
    // The route is keyed by the ARSettingsRedirectDestination type, so the graph's navigate calls
    // must pass that type.
    composable<ARSettingsRedirectDestination> {
        val context = LocalContext.current

        var infoDialogVisible by remember { mutableStateOf(false) }
        // Keyed on viewModel and onAskLater so the close icon keeps the same lambda across
        // recompositions and gets a new one only when either changes.
        val closeCallback = remember(viewModel, onAskLater) {
            {
                viewModel.trackCloseButtonClick()
                onAskLater()
            }
        }

        // The factory output is copied with only the title colour replaced by palette primary p3;
        // a null title stays null.
        val screenData = DataFactory.permissionSettingsRequest(
            context = context,
            onSelection = remember(viewModel, onGoToSystemSettings) {
                {
                    viewModel.trackGoToSettingsButtonClick()
                    onGoToSystemSettings()
                }
            },
            onSecondaryClick = remember { {} },
            toolBarData = ToolBarData(
                endIcons = listOf(
                    IconData(
                        icon = R.drawable.ic_close,
                        onClick = closeCallback
                    )
                )
            ),
        ).let { screenData ->
            screenData.copy(
                title = screenData.title?.copy(
                    color = LocalPalette.current.primary.p3
                )
            )
        }
        PermissionRequestScreen(
            screenData = screenData,
            showInfo = infoDialogVisible,
            onInfoToggle = remember(viewModel) {
                { visible: Boolean ->
                    if (!infoDialogVisible) viewModel.trackDataUsageInfoClick()
                    // Tracking fires only while the dialog is hidden, so only on opening; the
                    // state-backed delegate lets this remembered lambda read the current value.
                    infoDialogVisible = visible
                }
            },
            onBackPress = remember(viewModel, onAskLater) {
                {
                    // Back press mirrors the close icon: it records the same close event, then
                    // calls onAskLater.
                    viewModel.trackCloseButtonClick()
                    onAskLater()
                }
            },
        )
    }
}
