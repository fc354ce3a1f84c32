/*
 * Adds a navigation graph entry that shows a screen asking the user to open system settings for
 * AR. The screen data comes from DataFactory and is then adjusted here. Each user action is first
 * reported to the view model's tracking and then passed to the caller's callbacks. Both close
 * paths lead to onAskLater, and the settings button leads to onGoToSystemSettings.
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
    viewModel: PermissionWizardViewModel,
) {
    // The destination is matched by its type, so this block runs whenever
    // ARSettingsRedirectDestination is navigated to.
    composable<ARSettingsRedirectDestination>{
        val context = LocalContext.current
        // Starts collapsed, and remember keeps the value across recompositions of this
        // destination.
        var showMoreInfo by remember {
            mutableStateOf(false)
        }
        // The toolbar close icon repeats the tracking-then-onAskLater sequence of onCloseClick
        // below.
        val arSettingsRequest = DataFactory.permissionSettingsRequest(
            context = context,
            clickLambda = {
                viewModel.trackGoToSettingsButtonClick()
                onGoToSystemSettings()
            },
            infoLambda = {},
            toolbarData = ToolBarData(
                icons = listOf(
                    IconData(
                        icon = R.drawable.ic_close,
                        clickLambda = {
                            viewModel.trackCloseButtonClick()
                            onAskLater()
                        }
                    )
                )
            )
        )
        // The title is recolored through a safe-call copy, so a null title stays null instead of
        // failing.
        PermissionRequestScreen(
            data = arSettingsRequest.copy(
                title = arSettingsRequest.title?.copy(
                    color = LocalPalette.current.primary.p3
                )
            ),
            showMoreInfo = showMoreInfo,
            onShowHideClicked = {
                // Only track when the info section is being opened
                if (!showMoreInfo) {
                    viewModel.trackDataUsageInfoClick()
                }
                showMoreInfo = it
            },
            onCloseClick = {
                viewModel.trackCloseButtonClick()
                onAskLater()
            }
        )
    }
}
