/*
 * Shows a car log in one of three layouts, chosen by the optional background state: a shimmer
 * placeholder while it is loading, a single content list when it is null, or two tabs that page
 * between the in-app and background logs. CarLogScreen creates the pager state and coroutine scope
 * and hands them to TabbedCarLog. There, the tab row scrolls the pager, and each page draws the
 * same content composable with its own state. The in-app state is never checked for loading here;
 * it always goes straight to the content composable.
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
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.carlog.models.CarLogScreenState
import co.quaneno.android.uikit.features.recordFlow.components.Toolbar
import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData
import co.quaneno.android.uikit.features.summary.components.OSTTabData
import co.quaneno.android.uikit.features.summary.components.OSTTabsRow
import co.quaneno.android.uikit.ui.theme.PreviewTheme
import co.quaneno.android.uikit.ui.theme.localPalette
import co.quaneno.android.uikit.utils.PreviewUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * These serve as both tab ids and pager page indices, so they must stay 0 and 1 to match the page
 * count of 2 given to rememberPagerState.
 */
internal const val IN_APP = 0
internal const val BACKGROUND = 1

@Composable
internal fun CarLogScreen(
    modifier: Modifier = Modifier,
    carLogScreenState: CarLogScreenState,
    backgroundScreenState: CarLogScreenState? = null,
    toolBarData: ToolBarData? = null,
    onClickItem: (String) -> Unit = {}
) {
    // Created here rather than inside TabbedCarLog, so the selected page is kept when
    // AnimatedContent leaves the tabbed branch and later comes back to it.
    val pagerState = rememberPagerState { 2 }
    val scope: CoroutineScope = rememberCoroutineScope()

    Box(modifier) {

        Column {

            toolBarData?.let {
                Toolbar(modifier = Modifier.wrapContentHeight(), toolbarData = toolBarData)
            }

            // Takes 2% of the maximum height the Column allows.
            Spacer(modifier = Modifier.fillMaxHeight(0.02f))

            // The branch depends only on the background state, so any change to it, such as
            // Loading giving way to a loaded state, cross-fades the old layout out and the new one
            // in.
            AnimatedContent(
                targetState = backgroundScreenState,
                transitionSpec = {
                    fadeIn() togetherWith fadeOut()
                }, label = ""
            ) { bgTargetState ->

                when (bgTargetState) {
                    is CarLogScreenState.Loading -> {
                        Loading()
                    }

                    // With no background state there is nothing for a second tab, so only the
                    // in-app content is shown.
                    null -> {
                        CareLogContentScreen(
                            modifier = Modifier.weight(1f),
                            carLogScreenState = carLogScreenState,
                            onClickItem = onClickItem
                        )
                    }

                    else -> {
                        // Any other non-null state gets both tabs. Passing bgTargetState keeps the
                        // outgoing layout drawing the state it was built for while it fades out.
                        TabbedCarLog(
                            modifier = Modifier.weight(1f),
                            pagerState = pagerState,
                            scope = scope,
                            carLogScreenState = carLogScreenState,
                            onClickItem = onClickItem,
                            backgroundScreenState = bgTargetState
                        )
                    }
                }
            }

        }


    }


}

@Composable
private fun Loading() {
    // Fills all available space so the shimmer covers the whole content area.
    Box(modifier = Modifier.fillMaxSize()) {
        CarLogShimmer()
    }
}

@Composable
private fun TabbedCarLog(
    modifier: Modifier,
    pagerState: PagerState,
    scope: CoroutineScope,
    carLogScreenState: CarLogScreenState,
    onClickItem: (String) -> Unit,
    backgroundScreenState: CarLogScreenState
) {
    Column {
        OSTTabsRow(
            currentPage = pagerState.currentPage,
            backgroundColor = localPalette.current.neutral.m3,
            tabs = listOf(
                OSTTabData(stringResource(id = R.string.in_app), IN_APP),
                OSTTabData(stringResource(id = R.string.background), BACKGROUND),
            ),
            onTabClick = remember(key1 = scope, key2 = pagerState) {
                { page: Int ->
                    scope.launch { pagerState.scrollToPage(page) }
                    // Makes the lambda's result Unit instead of the Job returned by launch.
                    Unit
                }
            },
            fontSize = 16.sp
        )

        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxHeight(),
        ) { page ->
            when (page) {
                IN_APP -> {
                    CareLogContentScreen(
                        modifier = modifier,
                        carLogScreenState = carLogScreenState,
                        onClickItem = onClickItem
                    )
                }

                // The second page uses the same content composable, fed with the background state
                // instead of the in-app one.
                BACKGROUND -> {
                    CareLogContentScreen(
                        modifier = modifier,
                        carLogScreenState = backgroundScreenState,
                        onClickItem = onClickItem
                    )
                }
            }
        }
    }
}


/**
 * Passes no background state, so the preview takes the null branch and draws the content
 * composable with the Loading state.
 */
@PreviewUtils.DarkModePreviews
@Composable
fun CarLogScreenPreview() {
    PreviewTheme {
        CarLogScreen(carLogScreenState = CarLogScreenState.Loading)
    }
}
