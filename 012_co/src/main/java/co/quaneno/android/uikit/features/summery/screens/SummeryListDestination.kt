/*
 * Builds the summary list as a navigation destination. The prebuilt insights and gait-lab states,
 * the walk score card and the toolbar data are passed straight through to SummeryList. Only two
 * values are worked out here. The add-note action navigates to "TAGGING_SCREEN" and exists only
 * when origin is SummeryOrigin.Recording. The loading flag is read from the view model on each
 * composition.
 */
package co.quaneno.android.uikit.features.summery.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData
import co.quaneno.android.uikit.features.summery.models.SummeryListState
import co.quaneno.android.uikit.features.summery.models.SummeryOrigin
import co.quaneno.android.uikit.features.summery.models.WalkScoreCardItem
import co.quaneno.android.uikit.features.summery.presentation.SummeryViewModel

class SummeryListDestination(private val origin: SummeryOrigin, private val summeryViewModel: SummeryViewModel, private val insightsScreenState: SummeryListState, private val gaitLabScreenState: SummeryListState, private val walkScoreCardItem: WalkScoreCardItem, private val toolBarData: ToolBarData, private val navigator: NavHostController) :
    @Composable
    (AnimatedContentScope, NavBackStackEntry) -> Unit {
        @Composable
        override fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
            // The screen fills all the available space, drawn over the theme's surface colour.
            val modifier = Modifier
                .fillMaxSize()
                .background(
                    MaterialTheme.colorScheme.surface
                )

            // Adding a note is only offered right after a recording
            val onAddNote: (() -> Unit)? = if (origin == SummeryOrigin.Recording) {
                { navigator.navigate("TAGGING_SCREEN") }
            } else {
                // For any other origin the callback is null rather than a no-op lambda, so
                // SummeryList receives no add-note action at all.
                null
            }

            // Only the current value is passed on, so SummeryList gets a plain flag rather than
            // the view model itself.
            val loading = summeryViewModel.isLoading().value
            SummeryList(
                modifier = modifier,
                insightsScreenState = insightsScreenState,
                gaitLabScreenState = gaitLabScreenState,
                walkScoreCardItem = walkScoreCardItem,
                toolBarData = toolBarData,
                onAddNote = onAddNote,
                loading = loading
            )
        }
    }
