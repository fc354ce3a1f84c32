package co.quaneno.android.uikit.features.permissions.destinations

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.uikit.features.permissions.PermissionWizardViewModel
import co.quaneno.android.uikit.features.permissions.PermissionsExplanationScreen

/**
 * Composable destination leading users to a screen explaining why the app needs various permissions.
 *
 * This function sets up the navigation graph entry for the permission explanation screen, using the provided
 * [PermissionWizardViewModel] to manage state and handling the "Ask Later" action via [onAskLater].
 *
 * @param viewModel The [PermissionWizardViewModel] responsible for managing permission-related logic and state.
 * @param onAskLater A lambda that is invoked when the user opts to be asked for permissions later.
 *
 * @see PermissionsExplanationScreen The composable that renders the permission explanation UI.
 */
internal fun NavGraphBuilder.permissionExplanationDestination(
    viewModel: PermissionWizardViewModel,
    onAskLater: () -> Unit
) {
    // Entry for ExplanationScreenDestination; onAskLater is called only from the close action, and
    // only after the close click has been tracked.
    composable<ExplanationScreenDestination> {

        // Keyed on both captured values, so the same lambda instance is kept across recompositions
        // until either of them changes.
        val onClose = remember(viewModel, onAskLater) {
            {
                viewModel.trackCloseButtonClick()
                onAskLater()
            }
        }

        // Keyed on viewModel alone because that is the only value the lambda captures.
        val onExplanationShown = remember(viewModel) {
            {
                viewModel.setExplanationShown()
            }
        }

        PermissionsExplanationScreen(
            onClose = onClose,
            onExplanationShown = onExplanationShown
        )
    }
}
