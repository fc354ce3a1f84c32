/*
 * Registers the notification permission screen as a type-safe navigation destination. The route's
 * mode goes into DataFactory to build the screen data, whose title is then recolored from the
 * palette before PermissionRequestScreen renders it. Each button first reports to the view model
 * and then calls the caller's callback. Local state controls whether the data-usage info is shown.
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

fun NavGraphBuilder.notificationPermissionRequestScreen(
    onRequestPermissions: () -> Unit,
    onBackPress: () -> Unit,
    viewModel: PermissionWizardViewModel
) {
    composable<NotificationRequestScreenDestination> { navBackStackEntry ->
        val context = LocalContext.current
        // toRoute decodes the entry's arguments back into the destination, restoring the mode it
        // was navigated with.
        val destination: NotificationRequestScreenDestination = navBackStackEntry.toRoute()
        val permissionMode = destination.permissionMode
        // Starts hidden and is remembered only while this entry stays in composition.
        var showInfo by remember { mutableStateOf(false) }

        val onClickAllowNotAskAgain = {
            viewModel.trackAllowButtonClick()
            onRequestPermissions()
        }
        val onCloseClick = {
            viewModel.trackCloseButtonClick()
            onBackPress()
        }
        var screenData = DataFactory.notificationPermissionRequest(
            context = context,
            mode = permissionMode,
            onClickAllowNotAskAgain = onClickAllowNotAskAgain,
            toolbarData = ToolBarData(icons = listOf(IconData(R.drawable.ic_close, onClick = onCloseClick)))
        )
        // The title color is overridden after the data is built; a null title stays null.
        screenData = screenData.copy(
            title = screenData.title?.copy(
                color = LocalPalette.current.primary.p3
            )
        )
        // The cancel button and the toolbar close icon both track a close click and then go back.
        PermissionRequestScreen(
            data = screenData,
            isDataUsageInfoVisible = showInfo,
            onDataUsageInfoClick = {
                if (!showInfo){
                    // Tracked only while the info is hidden, so only the click that opens it is
                    // counted.
                    viewModel.trackDataUsageInfoClick()
                }
                showInfo = it
            },
            onCancelButtonClick = {
                viewModel.trackCloseButtonClick()
                onBackPress()
            },
        )
    }
}
