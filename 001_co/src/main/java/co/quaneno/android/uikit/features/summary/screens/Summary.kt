package co.quaneno.android.uikit.features.summary.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData
import co.quaneno.android.uikit.features.summary.collapsibleUtils.ToolbarState
import co.quaneno.android.uikit.features.summary.components.CollapsingLayout
import co.quaneno.android.uikit.features.summary.components.ElevatedDivider
import co.quaneno.android.uikit.features.summary.components.SummaryItemsList
import co.quaneno.android.uikit.features.summary.components.SummaryShimmer
import co.quaneno.android.uikit.features.summary.models.MainParamItem
import co.quaneno.android.uikit.features.summary.models.SummaryListState
import co.quaneno.android.uikit.features.summary.screens.navigation.SummaryAction
import co.quaneno.android.uikit.ui.components.BottomSheet
import co.quaneno.android.uikit.ui.components.BottomSheetData
import co.quaneno.android.uikit.ui.components.BrandButton
import co.quaneno.android.uikit.ui.typography.Margins
import kotlinx.coroutines.CoroutineScope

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
    val collapseProgress = remember { mutableFloatStateOf(0f) }
    val sheetData = BottomSheetData(
        showSheet = remember { mutableStateOf(false) },
        sheetContent = remember { mutableStateOf({}) },
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    )
    val toolbarState = remember { ToolbarState() }
    val scope = rememberCoroutineScope()
    val highlightsListState = rememberLazyListState()
    val gaitLabListState = rememberLazyListState()
    val pagerState = rememberPagerState { mainParamItem?.tabs?.size ?: 1 }

    Box(modifier) {
        Column {
            SummaryCrossfadeContent(toolBarData, Modifier, mainParamItem, collapseProgress)()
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
                    Column(Modifier.fillMaxWidth()) {
                        if (mainParamItem?.showTabs == true && partialScreenState == null) {
                            ElevatedDivider()
                            SummaryTabsContent(pagerState, mainParamItem, scope, onGaitTabSelected)
                            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxHeight()) { page ->
                                SummaryPagerContent(
                                    page, mainParamItem, insightsScreenState, toolbarState, scope,
                                    highlightsListState, sheetData, gaitLabScreenState, gaitLabListState,
                                )
                            }
                        } else {
                            ItemsList(partialScreenState ?: insightsScreenState, toolbarState, scope, highlightsListState) { sheetData.show(it) }
                        }
                    }
                },
                onCollapseProgressChanged = { collapseProgress.floatValue = it },
            )
        }
        action?.let {
            BrandButton(
                modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(Margins.gapL),
                mainButtonData = BrandButtonData(text = TextData(it.text), action = it.action),
            )
        }
        if (sheetData.showBottomSheet()) BottomSheet(sheetData)
    }
}

/** One tab's list: its items, a shimmer while loading, or the empty state of an error. */
@Composable
fun ItemsList(
    state: SummaryListState,
    toolbarState: ToolbarState,
    scope: CoroutineScope,
    listState: LazyListState,
    showSheet: (@Composable () -> Unit) -> Unit,
) {
    when (state) {
        is SummaryListState.Insights.Success -> SummaryItemsList(state.items, listState = listState, onTugInfoClick = showSheet)
        is SummaryListState.GaitLab.Success -> SummaryItemsList(state.items, listState = listState, onTugInfoClick = showSheet)
        is SummaryListState.Insights.Error -> EmptyState(state.data, listState)
        is SummaryListState.GaitLab.Error -> EmptyState(state.data, listState)
        is SummaryListState.Partial.Success -> PartialSummaryScreen(partialScreenState = state)
        SummaryListState.Insights.Loading, SummaryListState.GaitLab.Loading -> SummaryShimmer()
    }
}
