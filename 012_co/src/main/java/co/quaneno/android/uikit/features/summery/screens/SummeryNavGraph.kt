/*
 * Registers the summary feature's four navigation destinations as a function over NavGraphBuilder:
 * summary list, tagging, assistive device editing and footwear editing. Every destination gets the
 * one navigator and state objects held by this class. Because the tagging and edit destinations
 * share the same assistiveDeviceState and footwearState instances, edits made on the edit screens
 * are visible to tagging. Navigate calls must use exactly these route strings.
 */
package co.quaneno.android.uikit.features.summery.screens

import androidx.compose.runtime.MutableState
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

import co.quaneno.android.core.external.models.measurement.OSTAssistiveDevice
import co.quaneno.android.core.external.models.measurement.OSTMotionMeasurement
import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData
import co.quaneno.android.uikit.features.summery.models.SummeryListState
import co.quaneno.android.uikit.features.summery.models.SummeryOrigin
import co.quaneno.android.uikit.features.summery.models.WalkScoreCardItem
import co.quaneno.android.uikit.features.summery.presentation.SummeryViewModel
import co.quaneno.android.uikit.features.tagging.models.Footwear
import co.quaneno.android.uikit.utils.ResourceProvider

import kotlinx.coroutines.CoroutineScope

/**
 * origin and the two list states go only to the summary list. motionMeasurementId,
 * motionMeasurement, coroutineScope and backAction go only to tagging. resourceProvider goes only
 * to the two edit destinations.
 */
internal class SummeryNavGraph(
    private val origin: SummeryOrigin,
    private val summeryViewModel: SummeryViewModel,
    private val insightsScreenState: SummeryListState,
    private val gaitLabScreenState: SummeryListState,
    private val walkScoreCardItem: WalkScoreCardItem,
    private val toolBarData: ToolBarData,
    private val navigator: NavHostController,
    private val assistiveDeviceState: MutableState<OSTAssistiveDevice?>,
    private val footwearState: MutableState<Footwear?>,
    private val noteState: MutableState<String>,
    private val motionMeasurementId: String,
    private val motionMeasurement: OSTMotionMeasurement?,
    private val coroutineScope: CoroutineScope,
    private val backAction: () -> Unit,
    private val resourceProvider: ResourceProvider,
) : (NavGraphBuilder) -> Unit {


    /**
     * The order of registration does not choose the start destination; the NavHost's
     * startDestination does.
     */
    override fun invoke(navGraphBuilder: NavGraphBuilder) {
        // The content objects are built once, when this graph is built. They capture the
        // constructor values at that moment rather than on each navigation.
        navGraphBuilder.composable(
            "SUMMERY_SCREEN",
            content = SummeryListContent(
                origin = origin,
                summeryViewModel = summeryViewModel,
                insightsScreenState = insightsScreenState,
                gaitLabScreenState = gaitLabScreenState,
                walkScoreCardItem = walkScoreCardItem,
                toolBarData = toolBarData,
                navHostController = navigator,
            )
        )
        // Receives the same assistive device and footwear state instances that the edit
        // destinations below write through.
        navGraphBuilder.composable(
            "TAGGING_SCREEN",
            content = TaggingScreenContent(
                assistiveDeviceState = assistiveDeviceState,
                footwearState = footwearState,
                noteState = noteState,
                navigator = navigator,
                motionMeasurementId = motionMeasurementId,
                summeryViewModel = summeryViewModel,
                motionMeasurement = motionMeasurement,
                coroutineScope = coroutineScope,
                backAction = backAction
            )
        )
        // Shares assistiveDeviceState with tagging, so the device picked here is held in that same
        // state.
        navGraphBuilder.composable(
            "EDIT_AD_SCREEN",
            content = EditAssistiveDeviceContent(
                resourceProvider = resourceProvider,
                navigator = navigator,
                assistiveDeviceState = assistiveDeviceState
            )
        )
        // Unlike the other routes, this one passes an inline lambda that calls
        // EditFootwearComposable, not a separate content class.
        navGraphBuilder.composable(
            "EDIT_FT_SCREEN",
            content = {
                EditFootwearComposable(
                    resourceProvider = resourceProvider,
                    navigator = navigator,
                    footwearState = footwearState,
                )
            }
        )
    }
}
