/*
 * Renders the car log screen in the fragment's scaffold from view model state and sends each
 * clicked item's route to goToSummary.
 */
package co.quaneno.android.uikit.features.carlog.presentation

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import co.quaneno.android.uikit.features.carlog.screens.CarLogScreen
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.utils.testTagsAsResourceIds

// Scaffold content of the car log fragment.
@Composable
fun CarLogFragmentContent(fragment: CarLogFragment, paddingValues: PaddingValues) {
    // Keyed on Unit, so carLogEffect starts once on entering composition, is not restarted by
    // recomposition, and is cancelled on leaving.
    LaunchedEffect(Unit) {
        fragment.carLogEffect()
    }

    // These flows are collected only while the lifecycle is at least STARTED.
    val inAppState = fragment.careLogViewModel.inAppState.collectAsStateWithLifecycle()
    val backgroundScreenState = fragment.careLogViewModel.backgroundScreenState.collectAsStateWithLifecycle()
    val toolBarData = fragment.careLogViewModel.toolbarState

    // Runs on every recomposition, so the view model gets the current theme's p3 primary color.
    fragment.careLogViewModel.setPrimaryColor(LocalPalette.current.primary.p3)
    CarLogScreen(
        modifier = Modifier.testTagsAsResourceIds().padding(paddingValues),
        carLogScreenState = inAppState.value,
        backgroundScreenState = backgroundScreenState.value,
        toolBarData = toolBarData.value,
        onClickItem = { screenRoute -> fragment.careLogViewModel.goToSummary(screenRoute) },
    )
}
