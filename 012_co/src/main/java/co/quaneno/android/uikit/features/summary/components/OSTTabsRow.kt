/*
 * Draws a tab row whose selection the caller owns. OSTTabsRow takes the selected position and a
 * callback, and lays out one OSTTab per entry in tabs. Tapping a tab only reports its position
 * through onTabSelected, so the highlight moves only when the caller passes a new
 * selectedTabIndex. Each tab shows an optional crossfading icon above its title, coloured from
 * LocalPalette.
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
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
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
 * The tab index sent to onTabSelected is the position in the tabs list, not the index field of
 * OSTTabData. A null tabs list gives an empty row.
 */
@Composable
fun OSTTabsRow(
    tabBarOffsetY: Dp = 0.dp,
    selectedTabIndex: Int,
    tabs: List<OSTTabData>?,
    containerColor: Color? = null,
    onTabSelected: (Int) -> Unit,
    textSize: TextUnit = 14.sp,
) {
    // If containerColor is null, the background falls back to the palette's neutral.m3.
    TabRow(
        selectedTabIndex = selectedTabIndex,
        modifier = Modifier.offset(y = tabBarOffsetY),
        containerColor = containerColor ?: LocalPalette.current.neutral.m3,
        contentColor = LocalPalette.current.neutral.p3,
        indicator = { tabPositions ->
            if (selectedTabIndex < tabPositions.size) {
                // This is drawn only when selectedTabIndex is below the number of tab positions.
                // With tabs null or holding one entry, an index of 1 draws no indicator.
                TabRowDefaults.SecondaryIndicator(
                    modifier = Modifier.tabIndicatorOffset(tabPositions[selectedTabIndex]),
                    height = 5.dp,
                    color = LocalPalette.current.neutral.p3,
                )
            }
        },
        divider = {
            HorizontalDivider(
                modifier = Modifier.offset(y = 5.dp),
                thickness = 1.dp,
                color = LocalPalette.current.neutral.m2,
            )
        },
    ) {
        // Tabs are passed in list order, so list position decides both the layout slot and the
        // reported index.
        tabs?.forEachIndexed { index, tab ->
            OSTTab(
                onTabSelected = onTabSelected,
                index = index,
                tab = tab,
                selectedTabIndex = selectedTabIndex,
                textSize = textSize,
            )
        }
    }
}

/**
 * Renders one tab and compares its own index with selectedTabIndex to choose icon, tint and title
 * colour.
 */
@Composable
private fun OSTTab(
    onTabSelected: (Int) -> Unit,
    index: Int,
    tab: OSTTabData,
    selectedTabIndex: Int,
    textSize: TextUnit = 14.sp,
) {
    // The clip comes before clickable, so the ripple stays inside the 4 dp rounded corners. The
    // padding comes after it, so the padded area is also tappable.
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .clip(RoundedCornerShape(4.dp))
            .clickable(
                remember { MutableInteractionSource() },
                indication = ripple(bounded = true),
            ) {
                onTabSelected(index)
            }
            .padding(Margins.gapL),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon block runs only when tab.icon is non-null. Otherwise only the title is shown.
        tab.icon?.let {
            // This is keyed on selectedTabIndex, so every tab with an icon fades whenever the
            // selection changes. Going from 0 to 1, tab 0 swaps to its plain icon with the m1
            // tint, and tab 1 swaps to its selected icon with the p1 tint.
            AnimatedContent(
                targetState = selectedTabIndex,
                transitionSpec = { fadeIn() togetherWith fadeOut() },
            ) { selected ->
                Icon(
                    painter = painterResource(
                        if (index == selected) {
                            // Without a selectedIcon, the selected tab keeps the same drawable and
                            // only its tint changes.
                            tab.selectedIcon ?: tab.icon
                        } else {
                            tab.icon
                        },
                    ),
                    contentDescription = stringResource(R.string.cd_pager_tab),
                    tint = if (index == selected) {
                        LocalPalette.current.primary.p1
                    } else {
                        LocalPalette.current.primary.m1
                    },
                )
            }
        }
        // The title colour uses selectedTabIndex directly. It switches at once while the icon is
        // still fading.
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

@PreviewLightDark
@Composable
fun SummaryTabsRowPreview() {
    PreviewTheme {
        // Neither tab sets selectedIcon, so tab 0 is marked only by the p1 tint and the indicator.
        OSTTabsRow(
            selectedTabIndex = 0,
            tabs = listOf(
                OSTTabData(
                    title = "Summary",
                    index = 0,
                    icon = R.drawable.ic_ost_tab_summary_m,
                ),
                OSTTabData(
                    title = "Translation",
                    index = 1,
                    icon = R.drawable.ic_ost_tab_translation_m,
                ),
            ),
            onTabSelected = {},
        )
    }
}

@PreviewLightDark
@Composable
fun SummaryTabsRowPreviewNoIcons() {
    PreviewTheme {
        // Both icons are null, so each tab skips the icon block and renders just its title.
        OSTTabsRow(
            selectedTabIndex = 0,
            tabs = listOf(
                OSTTabData(
                    title = "Summary",
                    index = 0,
                ),
                OSTTabData(
                    title = "Translation",
                    index = 1,
                ),
            ),
            onTabSelected = {},
        )
    }
}
