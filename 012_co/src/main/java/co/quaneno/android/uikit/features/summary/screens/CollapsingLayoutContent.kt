/*
 * Lays out the summary content under the collapsing toolbar as a full-width column, with the
 * layout chosen from mainParamItem. When tabs are shown, a divider, the tab row and a horizontal
 * pager share pagerState, so tab taps and swipes stay in step. Otherwise a single list shows the
 * insights state, and a failed analysis may be swapped for a generic error message.
 */
package co.quaneno.android.uikit.features.summary.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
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

@Composable
internal fun CollapsingLayoutContent(
    modifier: Modifier,
    mainParamItem: MainParamItem?,
    currentDensity: Density,
    pagerState: PagerState,
    insightsScreenState: SummaryListState,
    partialScreenState: SummaryListState?,
    toolbarState: ToolbarState,
    scope: CoroutineScope,
    highlightsListState: LazyListState,
    sheetData: BottomSheetData,
    tabSwitchScope: CoroutineScope,
    gaitLabScreenState: SummaryListState,
    gaitLabListState: LazyListState,
) = Column(modifier = modifier.fillMaxWidth()) {
    // A null mainParamItem makes the safe-call comparison false, so it goes to the single-list
    // branch.
    if (mainParamItem?.showTabs == true) {
        ElevatedDivider()

        // Only the tab row gets currentDensity; the pager below keeps the density inherited from
        // the surrounding composition.
        CompositionLocalProvider(
            LocalDensity provides currentDensity,
            content = TabsContent(pagerState, mainParamItem, tabSwitchScope)
        )

        // Pages are built from the insights and gait lab states and their list states;
        // partialScreenState is not passed to the pager.
        HorizontalPager(
            modifier = Modifier
                .fillMaxHeight()
                .background(LocalPalette.current.neutral.m4),
            state = pagerState,
            pageContent = PagerPageContent(
                mainParamItem,
                insightsScreenState,
                toolbarState,
                scope,
                highlightsListState,
                sheetData,
                gaitLabScreenState,
                gaitLabListState,
            )
        )
    } else {
        // Without tabs, a failed insights analysis is shown with the generic system error message
        val state = when {
            // This branch is checked before the error case. When a partial state exists or there
            // is no main item, even an Insights.Error passes through with its own data instead of
            // the generic message.
            mainParamItem == null || partialScreenState != null ->
                insightsScreenState

            // Any data carried by the original error is dropped and replaced with the system error
            // text at 18 sp and W400 weight.
            insightsScreenState is SummaryListState.Insights.Error ->
                SummaryListState.Insights.Error(
                    data = EmptyStateData(
                        resultTextData = TextData(
                            text = stringResource(id = R.string.system_error_analysis_message),
                            textFontSize = 18.sp,
                            textFontWeight = FontWeight.W400,
                        )
                    )
                )

            else -> insightsScreenState
        }

        // Keyed on sheetData, so the handler is rebuilt only when the sheet data changes between
        // recompositions.
        val itemClickHandler = remember(sheetData) { ItemClickHandler(sheetData) }

        ItemsList(state, toolbarState, scope, highlightsListState, itemClickHandler)
    }
}
