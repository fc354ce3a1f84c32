/*
 * Draws a horizontal tab bar in which each tab shows an optional icon above a title, with the
 * selected tab highlighted and taps reported by position. OSTTabsRow hosts a Material3 TabRow that
 * draws the indicator and hands each entry to OSTTab. It passes the same selectedTabIndex down, so
 * the indicator, icon, tint and title colour all follow one value. The caller owns the selection:
 * a tap only calls onTabSelected, and the bar changes only when the caller passes a new
 * selectedTabIndex.
 */
package co.quaneno.android.uikit.features.summary.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults.SecondaryIndicator
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.theme.PreviewTheme
import co.quaneno.android.uikit.ui.typography.Margins

/**
 * A null tabs list gives a row with no tabs, and a null containerColor falls back to the palette.
 * tabBarOffsetY moves the bar through the offset modifier, which shifts drawing without changing
 * the space the bar takes in layout. The empty divider lambda removes the default divider line.
 */
@Composable
fun OSTTabsRow(
    tabBarOffsetY: Dp = 0.dp,
    selectedTabIndex: Int,
    tabs: List<OSTTabData>?,
    containerColor: Color? = null,
    onTabSelected: (index: Int) -> Unit,
    textSize: TextUnit = 14.sp,
) {
    TabRow(
        selectedTabIndex = selectedTabIndex,
        modifier = Modifier
            .offset(y = tabBarOffsetY),
        containerColor = containerColor ?: LocalPalette.current.neutral.m3,
        contentColor = LocalPalette.current.neutral.p3,
        indicator = { tabPositions ->
            if (selectedTabIndex < tabPositions.size) {
                // The indicator is drawn only when selectedTabIndex is below the number of tab
                // positions; for example, index 2 with two tabs draws no indicator instead of
                // reading past the end of tabPositions.
                SecondaryIndicator(
                    Modifier
                        .tabIndicatorOffset(
                            tabPositions[selectedTabIndex],
                        ),
                    height = 5.dp,
                    color = LocalPalette.current.neutral.p3,
                )
            }
        },
        divider = {},
    ) {
        // Each tab gets its list position as its index, so onTabSelected reports that position and
        // not the index field stored in OSTTabData.
        tabs?.forEachIndexed { index, tab ->
            OSTTab(onTabSelected, index, tab, selectedTabIndex, textSize)
        }
    }
}

@Composable
private fun OSTTab(
    onTabSelected: (index: Int) -> Unit,
    index: Int,
    tab: OSTTabData,
    selectedTabIndex: Int,
    textSize: TextUnit = 14.sp,
) {
    // Without a testTag, a tab is tagged by its position, so the second tab becomes "tab_1". clip
    // comes before clickable so the ripple stays inside the rounded corners, and padding comes
    // after it so the padded area also responds to taps.
    Column(
        modifier = Modifier
            .testTag(tab.testTag ?: "tab_$index")
            .fillMaxHeight()
            .clip(RoundedCornerShape(4.dp))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(bounded = true),
            ) {
                onTabSelected(index)
            }
            .padding(Margins.gapL),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // An icon is drawn only when tab.icon is set. AnimatedContent is keyed on the shared
        // selectedTabIndex, so every tab with an icon runs a fade when the selection changes, even
        // a tab whose state stays the same.
        tab.icon?.let { icon ->
            AnimatedContent(
                targetState = selectedTabIndex,
                transitionSpec = {
                    fadeIn() togetherWith fadeOut()
                },
            ) { selected ->
                val iconRes = if (index == selected) {
                    // The selected tab uses selectedIcon when it is set and otherwise keeps the
                    // plain icon.
                    tab.selectedIcon ?: icon
                } else {
                    icon
                }
                Icon(
                    painter = painterResource(iconRes),
                    contentDescription = stringResource(R.string.cd_pager_tab),
                    tint = if (index == selected) {
                        LocalPalette.current.primary.p1
                    } else {
                        LocalPalette.current.primary.m1
                    },
                )
            }
        }
        // The title compares against selectedTabIndex directly, so its colour switches at once
        // while the icon is still fading.
        OSText(
            text = tab.title,
            fontSize = textSize,
            color = if (index == selectedTabIndex) {
                LocalPalette.current.neutral.p3
            } else {
                LocalPalette.current.neutral.p2
            },
        )
    }
}

/**
 * Shows two tabs with plain and filled icons, with the first tab selected.
 */
@PreviewLightDark
@Composable
fun SummaryTabsRowPreview() {
    PreviewTheme {
        OSTTabsRow(
            selectedTabIndex = 0,
            onTabSelected = {},
            tabs = listOf(
                OSTTabData(
                    icon = R.drawable.list,
                    selectedIcon = R.drawable.list_filled,
                    index = 0,
                    title = "Detalhado",
                    testTag = "detailTabButton",
                ),
                OSTTabData(
                    icon = R.drawable.dashboard,
                    selectedIcon = R.drawable.dashboard_filled,
                    index = 1,
                    title = "Geral",
                    testTag = "dashboardTabButton",
                ),
            ),
        )
    }
}

/**
 * Shows the same two tabs without icons, so only the titles and the indicator mark the selection.
 */
@PreviewLightDark
@Composable
fun SummaryTabsRowPreviewNoIcons() {
    PreviewTheme {
        OSTTabsRow(
            selectedTabIndex = 0,
            onTabSelected = {},
            tabs = listOf(
                OSTTabData(
                    title = "Detalhado",
                    index = 0,
                    testTag = "detailTabButton",
                ),
                OSTTabData(
                    title = "Geral",
                    index = 1,
                    testTag = "dashboardTabButton",
                ),
            ),
        )
    }
}
