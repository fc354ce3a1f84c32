/*
 * Builds the summary screen in Compose. Summary creates the shared state: the collapse progress,
 * bottom sheet data, toolbar state, one coroutine scope, two lazy list states and the pager state.
 * It hands that state to a CollapsingLayout whose top is the toolbar (or a shimmer) and whose body
 * is CollapsingLayoutContent. The layout reports collapse progress through a callback into a float
 * state that the crossfade header and toolbar read. The body shows either a tab row with a
 * horizontal pager or a single list, and any child can open the shared bottom sheet, which Summary
 * draws last.
 */
package co.quaneno.android.uikit.features.summary.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.summary.collapsibleUtils.ToolbarState
import co.quaneno.android.uikit.features.summary.components.ElevatedDivider
import co.quaneno.android.uikit.features.summary.models.EmptyStateData
import co.quaneno.android.uikit.features.summary.models.MainParamItem
import co.quaneno.android.uikit.features.summary.models.SummaryListState
import co.quaneno.android.uikit.ui.components.BottomSheetData
import co.quaneno.android.uikit.ui.theme.LocalPalette

import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData
import co.quaneno.android.uikit.features.summary.components.CollapsingLayout
import co.quaneno.android.uikit.features.summary.components.SummaryItemsList
import co.quaneno.android.uikit.features.summary.components.SummaryShimmer
import co.quaneno.android.uikit.features.summary.screens.navigation.SummaryAction
import co.quaneno.android.uikit.ui.components.BottomSheet
import co.quaneno.android.uikit.ui.components.BrandButton
import co.quaneno.android.uikit.ui.typography.Margins

/**
 * Body of the collapsing layout, written as a composable function object so Summary can build it
 * with its state and invoke it with the layout's BoxScope. The invoke body does not read that
 * BoxScope. Summary passes the same coroutine scope as both scope and tabSwitchScope.
 */
private class CollapsingLayoutContent(
    private val modifier: Modifier,
    private val mainParamItem: MainParamItem?,
    private val currentDensity: Density,
    private val pagerState: PagerState,
    private val insightsScreenState: SummaryListState,
    private val partialScreenState: SummaryListState?,
    private val toolbarState: ToolbarState,
    private val scope: CoroutineScope,
    private val highlightsListState: LazyListState,
    private val sheetData: BottomSheetData,
    private val tabSwitchScope: CoroutineScope,
    private val onGaitTabSelected: () -> Unit,
    private val gaitLabScreenState: SummaryListState,
    private val gaitLabListState: LazyListState
) : @Composable (BoxScope) -> Unit {
    @Composable
    override fun invoke(collapsingLayout: BoxScope) {
        Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null mainParamItem makes this check false, so the loading state always takes the
            // single-list branch.
            if (mainParamItem?.showTabs == true) {
                ElevatedDivider()
                // Re-provides the density that Summary read from LocalDensity where the body
                // lambda was built, so the tabs measure with that density.
                CompositionLocalProvider(LocalDensity provides currentDensity) {
                    SummaryTabsContent(
                        pagerState = pagerState,
                        mainParamItem = mainParamItem,
                        tabSwitchScope = tabSwitchScope,
                        onGaitTabSelected = onGaitTabSelected
                    )
                }
                // The page count comes from the pagerState built in Summary. Each page index is
                // passed to SummaryPagerContent, which gets the list states for both the insights
                // and the gait lab tabs.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier
                        .fillMaxHeight()
                        .background(color = LocalPalette.current.neutral.m4)
                ) { page ->
                    SummaryPagerContent(
                        page = page,
                        mainParamItem = mainParamItem,
                        insightsScreenState = insightsScreenState,
                        toolbarState = toolbarState,
                        scope = scope,
                        highlightsListState = highlightsListState,
                        sheetData = sheetData,
                        gaitLabScreenState = gaitLabScreenState,
                        gaitLabListState = gaitLabListState
                    )
                }
            } else {
                // Without tabs and without a partial result, a failed analysis shows the generic system error text
                val itemState = when {
                    // The order of these checks decides the result. With mainParamItem null, the
                    // insights state is shown unchanged even when a partial state exists.
                    mainParamItem == null -> insightsScreenState
                    // A partial result wins over the insights state, including an insights error.
                    partialScreenState != null -> partialScreenState
                    insightsScreenState is SummaryListState.Insights.Error -> {
                        // Builds a new Error that carries only the localized description, so any
                        // data in the incoming error is dropped. The string is resolved during
                        // composition.
                        SummaryListState.Insights.Error(
                            data = EmptyStateData(
                                description = TextData(
                                    text = stringResource(id = R.string.system_error_analysis_message),
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.W400
                                )
                            )
                        )
                    }
                    else -> insightsScreenState
                }
                // Reuses highlightsListState, the same list state the pager's insights page gets.
                // The sheet callback is rebuilt only when sheetData differs from the previous
                // value by equals.
                ItemsList(
                    state = itemState,
                    scope = scope,
                    toolbarState = toolbarState,
                    listState = highlightsListState,
                    showSheet = remember(sheetData) { PagerSheetCallback(sheetData) }
                )
            }
        }
    }
}

/**
 * The summary screen: toolbar, the collapsing main parameter card, the insights and gait lab tabs
 * (or one list when there is a single tab or a partial result), and the flow's action button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Summary(
    modifier: Modifier = Modifier,
    insightsScreenState: SummaryListState,
    gaitLabScreenState: SummaryListState,
    partialScreenState: SummaryListState? = null,
    mainParamItem: MainParamItem?,
    toolBarData: ToolBarData,
    action: SummaryAction? = null,
    secondaryAction: (() -> Unit)? = null,
    isLoading: Boolean,
    hallwayLengthText: String?,
    onHallwayEdit: () -> Unit,
    onGaitTabSelected: () -> Unit = {},
    onEditSts: (() -> Unit)? = null,
) {
    // Starts at 0f. It is written only by onCollapseProgressChanged and read by the crossfade
    // header and the toolbar content.
    val collapseProgress = remember { mutableFloatStateOf(0f) }
    // A new BottomSheetData is created on every composition, but each of its fields is remembered,
    // so visibility, content and sheet state survive recomposition. skipPartiallyExpanded makes
    // the sheet open straight to full height.
    val sheetData = BottomSheetData(
        showSheet = remember { mutableStateOf(false) },
        sheetContent = remember { mutableStateOf({}) },
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    )
    // Remembered once, so the toolbar state persists for the life of this composable.
    val toolbarState = remember { ToolbarState() }
    val scope = rememberCoroutineScope()
    // Each tab has its own list state, so the insights and gait lab lists keep separate scroll
    // positions.
    val highlightsListState = rememberLazyListState()
    val gaitLabListState = rememberLazyListState()
    // The page count falls back to 1 when mainParamItem or its tabs are null. For example, two
    // tabs give two pages and a missing item gives one.
    val pagerState = rememberPagerState { mainParamItem?.tabs?.size ?: 1 }

    // A Box lets the action button and the bottom sheet overlay the column instead of being placed
    // below it.
    Box(modifier) {
        Column {
            // SummaryCrossfadeContent is built and then invoked at once, the same pattern used for
            // the body content. It reads collapseProgress to follow the collapse.
            SummaryCrossfadeContent(toolBarData, Modifier, mainParamItem, collapseProgress)()
            // The top shows a shimmer until mainParamItem arrives. A null hallwayLengthText
            // becomes an empty string, and a null onEditSts becomes a no-op.
            CollapsingLayout(
                collapsingTop = {
                    if (mainParamItem == null) SummaryShimmer()
                    else SummaryToolbarContent(
                        previewProgress = null,
                        mainParamItem = mainParamItem,
                        isLoading = isLoading,
                        hallwayLengthText = hallwayLengthText ?: "",
                        onHallwayEdit = onHallwayEdit,
                        onEditSts = onEditSts ?: {},
                        sheetData = sheetData,
                        collapseProgress = collapseProgress,
                    )
                },
                bodyContent = {
                    CollapsingLayoutContent(
                        Modifier, mainParamItem, LocalDensity.current, pagerState, insightsScreenState, partialScreenState,
                        toolbarState, scope, highlightsListState, sheetData, scope, onGaitTabSelected, gaitLabScreenState, gaitLabListState,
                    )(this)
                },
                onCollapseProgressChanged = { collapseProgress.floatValue = it },
            )
        }
        // The button appears only when an action is given, and it is pinned to the bottom center
        // over the scrolling content.
        action?.let {
            BrandButton(
                modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(Margins.gapL),
                mainButtonData = BrandButtonData(text = TextData(it.text), onClick = it.action),
            )
        }
        // Composed last inside the Box so the sheet draws above everything else. It is present
        // only while showBottomSheet reports true.
        if (sheetData.showBottomSheet()) BottomSheet(sheetData)
    }
}
