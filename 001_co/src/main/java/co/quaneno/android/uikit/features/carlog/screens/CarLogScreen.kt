/*
 * Shows a car log list under an optional toolbar, picking one of three layouts from the background
 * state. A null background state shows a single list. A Loading state shows a shimmer placeholder.
 * Any other background state shows two pager tabs, one list per state. The pager state, list
 * scroll state and activity type filter are all remembered in CarLogScreen, so they outlive the
 * layout swaps done by AnimatedContent. Only the single list and the in-app tab receive the filter
 * and the shared scroll state.
 */
package co.quaneno.android.uikit.features.carlog.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.carlog.models.CarLogScreenState
import co.quaneno.android.uikit.features.carlog.models.CarLogUIModel
import co.quaneno.android.uikit.features.carlog.models.Route
import co.quaneno.android.uikit.features.recordFlow.components.Toolbar
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData
import co.quaneno.android.uikit.features.summary.components.OSTTabData
import co.quaneno.android.uikit.features.summary.components.OSTTabsRow
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.theme.PreviewTheme
import co.quaneno.android.uikit.utils.PreviewUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Tab indices given to OSTTabsRow; they match the pager's page numbers 0 and 1, which TabbedCarLog
 * checks as literal values.
 */
const val IN_APP = 0
const val BACKGROUND = 1

@Composable
fun CarLogScreen(
    modifier: Modifier = Modifier,
    carLogScreenState: CarLogScreenState,
    backgroundScreenState: CarLogScreenState? = null,
    toolBarData: ToolBarData?,
    onClickItem: (carLogId: String) -> Unit = { }
) {
    // The page count of 2 must match the two branches in HorizontalPager; remembering the state
    // here rather than in TabbedCarLog keeps the current page when the layout switches to Loading
    // and back.
    val pagerState = rememberPagerState(pageCount = { 2 })
    // Tab clicks need this scope because animateScrollToPage is a suspend function and cannot run
    // inside the click callback directly.
    val scope = rememberCoroutineScope()

    // The single-list layout and the in-app tab both get this one state, so the scroll position
    // carries over when the layout changes between them.
    val listState = rememberLazyListState()
    // The filter starts at null and is held here so it survives layout swaps; it also keys the
    // LaunchedEffect below.
    var selectedType by remember { mutableStateOf<OSTActivityType?>(null) }
    // Jump back to the top of the list whenever the activity type filter changes
    LaunchedEffect(key1 = selectedType) {
        listState.scrollToItem(index = 0)
    }

    Box(modifier = modifier) {
        Column {
            // The toolbar is drawn only when toolBarData is non-null; otherwise the spacer sits at
            // the top.
            toolBarData?.let {
                Toolbar(modifier = Modifier.wrapContentHeight(), toolbarData = it)
            }
            // The gap is 2% of the Column's available height, not a fixed size.
            Spacer(modifier = Modifier.fillMaxHeight(0.02f))

            // The layout cross-fades only when backgroundScreenState changes; changes to
            // carLogScreenState alone recompose the content without a transition.
            AnimatedContent(targetState = backgroundScreenState, transitionSpec = {
                fadeIn() togetherWith fadeOut()
            }, label = "") { bgTargetState ->
                when (bgTargetState) {
                    is CarLogScreenState.Loading -> {
                        Loading()
                    }

                    // With no background state there are no tabs, and the in-app list is shown
                    // directly with the filter wired to local state.
                    null -> {
                        CareLogContentScreen(
                            Modifier.weight(1f),
                            carLogScreenState = carLogScreenState,
                            listState,
                            selectedType = selectedType,
                            onTypeSelected = {
                                selectedType = it
                            },
                            onClickItem = onClickItem
                        )
                    }

                    else -> {
                        // Any non-null state that is not Loading reaches this branch and is passed
                        // on as the background tab's content.
                        TabbedCarLog(
                            Modifier.weight(1f),
                            pagerState,
                            scope,
                            carLogScreenState,
                            listState,
                            selectedType,
                            {
                                selectedType = it
                            },
                            onClickItem,
                            bgTargetState
                        )
                    }
                }
            }
        }
    }
}

/**
 * Fills all available space so the shimmer takes the place of the whole content area while
 * loading.
 */
@Composable
private fun Loading() {
    Box(
        modifier = Modifier
            .fillMaxSize(),
    ) {
        CarLogShimmer()
    }
}

/**
 * Draws a two-tab row above a horizontal pager; choosing a tab animates the pager, and the pager's
 * current page sets the highlighted tab.
 */
@Composable
private fun TabbedCarLog(
    modifier: Modifier,
    pagerState: PagerState,
    scope: CoroutineScope,
    carLogScreenState: CarLogScreenState,
    listState: LazyListState,
    selectedType: OSTActivityType?,
    onTypeSelected: (OSTActivityType?) -> Unit,
    onClickItem: (carLogId: String) -> Unit,
    backgroundScreenState: CarLogScreenState
) {
    Column {
        OSTTabsRow(
            selectedTabIndex = pagerState.currentPage,
            tabs = listOf(
                OSTTabData(
                    title = stringResource(id = R.string.in_app),
                    index = IN_APP,
                ),
                OSTTabData(
                    title = stringResource(id = R.string.background),
                    index = BACKGROUND,
                ),
            ),
            containerColor = LocalPalette.current.neutral.m3,
            onTabSelected = {
                scope.launch {
                    // Once the animation settles, pagerState.currentPage changes, which recomposes
                    // OSTTabsRow with the new selected index.
                    pagerState.animateScrollToPage(it)
                }
            },
            textSize = 16.sp,
        )
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxHeight()
        ) { i ->
            when (i) {
                // The in-app page receives the shared list state and the filter callbacks, so
                // filtering here scrolls the shared list back to the top.
                0 -> {

                    CareLogContentScreen(
                        modifier = modifier,
                        carLogScreenState = carLogScreenState,
                        listState = listState,
                        selectedType = selectedType,
                        onTypeSelected = onTypeSelected,
                        onClickItem = onClickItem
                    )
                }

                // The background page gets only its state and the click handler; the filter and
                // the shared list state are not passed to it.
                1 -> {

                    CareLogContentScreen(
                        modifier,
                        carLogScreenState = backgroundScreenState,
                        onClickItem = onClickItem
                    )
                }
            }

        }
    }


}

/**
 * The preview leaves backgroundScreenState at its null default, so it renders the single-list
 * layout with one sample entry.
 */
@PreviewUtils.DarkModePreviews
@Composable
fun CarLogScreenPreview() {
    PreviewTheme {
        CarLogScreen(
            carLogScreenState = CarLogScreenState.Data(
                listOf(
                    CarLogUIModel(

                        logId = "1234",
                        driverName = "John Doe",
                        tripId = "3252",
                        carImageId = R.drawable.car2,
                        "Toyota Plus",
                        License = "123456",
                        tripStartDate = "24.12.2023",
                        tripStartTime = "11:00",
                        tripEndTime = "12:00",
                        tripEndAddress = "Sample Street 1",
                        tripStartAddress = "Sample Street 2",
                        reportReason = "some reason",
                        transportTypes = listOf("car"),
                        routeSegmentDetails = listOf(
                            Route(
                                modeType = "car",
                                distance = "15"
                            )
                        ),
                        duration = 3456,
                        fuelUsed = "5",
                        lastEventCreatedAt = "2023-03-16T10:15:30Z"
                    )
                )
            ),
            onClickItem = {},
            toolBarData = ToolBarData(
                title = TextData("Log"),
            )
        )
    }
}
