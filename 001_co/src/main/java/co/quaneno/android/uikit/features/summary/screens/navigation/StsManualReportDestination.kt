/*
 * Defines the typed route for the manual report screen and registers that screen in a navigation
 * graph. The route holds a record uuid and an optional starting value. On entry, the screen reads
 * the route back from its back-stack entry, gets a view model and collects its state. Content
 * cross-fades whenever the state's failure type changes, and submission handling runs again each
 * time the submitted flag changes.
 */
package co.quaneno.android.uikit.features.summary.screens.navigation

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import co.quaneno.android.uikit.features.summary.presentation.StsManualReportViewModel
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.utils.UIktDestination
import kotlinx.serialization.Serializable

/**
 * initialValue defaults to null, so callers can open the screen without a starting count.
 */
@Serializable
data class StsManualReportDestination(
    val uuid: String,
    val initialValue: Int? = null
) : UIktDestination

public fun NavGraphBuilder.stsManualReportScreen(
    onSubmitted: (recordId: String) -> Unit,
    onClose: () -> Unit,
    onExitOnFailure: () -> Unit,
    applyTopToolBarPadding: Boolean = true
) {
    composable<StsManualReportDestination> { backStackEntry ->
        val route = backStackEntry.toRoute<StsManualReportDestination>()
        // viewModel() scopes the instance to this back-stack entry, so it survives recomposition
        // and configuration changes.
        val viewModel = viewModel<StsManualReportViewModel>()
        val state by viewModel.state.collectAsState()
        val context = LocalContext.current
        val palette = LocalPalette.current

        AnimatedContent(
            targetState = state.failureType,
            transitionSpec = {
                fadeIn() togetherWith fadeOut()
            },
            label = "StsManualReportContent"
        ) { failureType ->
            StsManualReportContent(
                route = route,
                viewModel = viewModel,
                state = state,
                context = context,
                palette = palette,
                applyTopToolBarPadding = applyTopToolBarPadding,
                onExitOnFailure = onExitOnFailure
            )
        }

        // Keyed on submitted, so the effect restarts only when that flag changes, not on every
        // other state update.
        LaunchedEffect(state.submitted) {
            handleSubmitted(
                state = state,
                viewModel = viewModel,
                route = route,
                onSubmitted = onSubmitted
            )
        }
    }
}
