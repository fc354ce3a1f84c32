/*
 * Registers the permission explanation screen as a typed navigation destination and connects its
 * close and continue actions to the wizard view model. Close records a tracking event, then hands
 * control to the caller's onAskLater. Continue marks the explanation as shown.
 */
package co.quaneno.android.uikit.features.permissions.destinations

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import co.quaneno.android.uikit.features.permissions.PermissionWizardViewModel
import co.quaneno.android.uikit.features.permissions.PermissionsExplanationScreen

fun NavGraphBuilder.permissionExplanationDestination(
    viewModel: PermissionWizardViewModel,
    onAskLater: () -> Unit,
) {
    composable<ExplanationScreenDestination> {
        // Keyed on both captured values, so the same lambda is reused across recompositions until
        // either one changes.
        val onCloseClicked = remember(viewModel, onAskLater) {
            {
                // Tracking runs before onAskLater, so the click is recorded before the caller's
                // handler takes over.
                viewModel.trackCloseButtonClick()
                onAskLater()
            }
        }
        // Keyed only on viewModel, because this lambda captures nothing else.
        val onExplanationShown = remember(viewModel) {
            {
                viewModel.setExplanationShown()
            }
        }

        PermissionsExplanationScreen(
            onClose = onCloseClicked,
            onContinue = onExplanationShown,
        )
    }
}
