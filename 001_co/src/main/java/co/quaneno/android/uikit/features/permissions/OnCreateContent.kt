/*
 * Builds the permission flow's screen from the activity's view model and wires the activity's
 * handlers into PermissionsFlowScreen.
 */
package co.quaneno.android.uikit.features.permissions

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import co.quaneno.android.uikit.features.permissions.destinations.ExplanationScreenDestination

/** The permission flow's content: its nav host, started at the step the view model is on. */
@Composable
internal fun OnCreateContent(flowActivity: OSTPermissionFlowActivity, activity: Activity?) {
    val viewModel = flowActivity.viewModel
    // Remembered per activity, so recomposition does not move the start. A recreated activity
    // resumes at the view model's current step and falls back to the explanation screen when there
    // is none.
    val startDestination = remember(activity) { viewModel.currentDestination.value ?: ExplanationScreenDestination }
    PermissionsFlowScreen(
        viewModel = viewModel,
        onGoToSystemSettings = flowActivity::goToSystemSettings,
        onBackPress = flowActivity::onBackPress,
        onRequestPermissions = flowActivity::onRequestPermissions,
        startDestination = startDestination,
    )
}
