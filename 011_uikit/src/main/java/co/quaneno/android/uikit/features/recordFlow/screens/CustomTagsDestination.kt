/*
 * Shows the custom-tags step of the walk recording flow from a class whose invoke operator is a
 * composable. When the configuration has tags, it shows CustomTagsScreen wired to the view model,
 * the shared page index and the navigator. When it has none, it shows a general error screen that
 * moves on through flowScreens. currentScreenIndex and showToolbar are state holders passed in
 * from outside, so writes made here reach every composable that reads them.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.features.recordFlow.configurations.WalkRecordConfiguration
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.WalkFlowScreen
import co.quaneno.android.uikit.features.recordFlow.screens.recording.MotionRecorderViewModel
import co.quaneno.android.uikit.navigation.WalkFlowScreen as WalkFlowScreenType
import co.quaneno.android.uikit.navigation.WalkFlowScreensType
import co.quaneno.android.uikit.utils.ResourceProvider

import unnamed.CustomTagsScreen

/**
 * The collaborators are held as fields, so invoke needs only the navigation arguments, and the
 * private modifier limits the class to this file.
 */
private class CustomTagsDestination(
    private val configuration: WalkRecordConfiguration,
    private val resourceProvider: ResourceProvider,
    private val currentScreenIndex: MutableIntState,
    private val viewModel: MotionRecorderViewModel,
    private val navigator: NavHostController,
    private val flowScreens: List<WalkFlowScreenType>,
    private val startDestination: WalkFlowScreensType,
    private val showToolbar: MutableState<Boolean>
) {
    /**
     * The invoke operator lets an instance be called like a composable function with an animation
     * scope and a back-stack entry.
     */
    @Composable
    operator fun invoke(
        contentScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // The local copy gives the null check a stable value to smart-cast to non-null for
        // customTags.
        val tags = configuration.tags
        // Only null takes the error path; an empty tag list still reaches CustomTagsScreen. The
        // error screen's back action sets showToolbar to true before navigating to the start
        // destination.
        if (tags != null) {
            // Reading intValue here subscribes this composable to the index, so a page change
            // recomposes it with the new currentPage.
            CustomTagsScreen(
                customTags = tags,
                resourceProvider = resourceProvider,
                currentPage = currentScreenIndex.intValue,
                onTagToggled = tagSelector(viewModel),
                onScreenChanged = remember(currentScreenIndex) {
                    // Keying remember on the holder keeps one setter lambda across recompositions
                    // and rebuilds it only when a different MutableIntState is passed.
                    screenIndexSetter(currentScreenIndex)
                },
                onBack = customTagsBack(navigator), onNavigationEnd = customTagsNext(
                    navigator,
                    flowScreens
                )
            )
        } else {
            // Without configured tags, show an error screen that lets the user continue
            WalkFlowScreen(
                flowScreen = DataFactory.generalErrorScreenData(
                    resourceProvider,
                    "There was a problem loading the custom tags screen, move on to the next screen",
                    moveToNextScreen(navigator, flowScreens)
                ),
                settings = Modifier,
                onBack = {
                    showToolbar.value = true
                    navigateToStart(navigator, startDestination, viewModel)
                }
            )
        }
    }
}
