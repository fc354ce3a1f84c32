/*
 * Renders one step of a walk flow from a UiKitScreenData: an optional icon, title, subtitle,
 * pulsing main button and selection list stacked in a column, with brand and outline buttons
 * pinned over the bottom edge. Selection state is a remembered list of booleans built from the
 * item count at first composition. Single-select lists report each tap at once. Multi-select lists
 * only toggle entries, and the chosen indices are reported when the brand button is pressed. Audio
 * plays once on entry, back presses are forwarded to the caller, and SelectionList draws the items
 * and reports taps by their index.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.features.recordFlow.PreRecordScreenDataProvider
import co.quaneno.android.uikit.features.recordFlow.components.MainIcon
import co.quaneno.android.uikit.features.recordFlow.components.RoundCtaButtonWithPulse
import co.quaneno.android.uikit.features.recordFlow.components.UiKitFlowSelectionItem
import co.quaneno.android.uikit.features.recordFlow.screensData.SelectionItemData
import co.quaneno.android.uikit.features.recordFlow.screensData.UiKitScreenData
import co.quaneno.android.uikit.ui.components.BrandButton
import co.quaneno.android.uikit.ui.components.FadingSurfaceToTransparent
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.components.OutlineBrandButton
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.typography.Margins
import co.quaneno.android.uikit.utils.test

// Test Tags
const val WALK_FLOW_SCREEN_BRAND_BUTTON = "walk_flow_screen_brand_button"
/**
 * Tags that tests use to find the bottom buttons and the main button.
 */
const val WALK_FLOW_SCREEN_BORDER_BRAND_BUTTON = "walk_flow_screen_border_brand_button"
const val WALK_FLOW_SCREEN_MAIN_BUTTON = "Walk flow screen main button"

/*
Common screen template of the walk flow, built from the given screen data.
 */
@Composable
fun UiKitScreen(
    @PreviewParameter(PreRecordScreenDataProvider::class) screenData: UiKitScreenData,
    modifier: Modifier = Modifier,
    playAudio: ((Int) -> Unit)? = null,
    onBackPress: (() -> Unit)? = null,
) {
    // Created once, since remember has no keys, with one false per item present at first
    // composition. For example, three items give [false, false, false]. It is null when there is
    // no selection list.
    val selectedItems: SnapshotStateList<Boolean>? = remember {
        screenData.selectionList?.items?.map { false }?.toMutableStateList()
    }

    // The handler is enabled by default, so system back is consumed here even when onBackPress is
    // null; in that case the press does nothing.
    BackHandler {
        onBackPress?.invoke()
    }

    // Keyed on Unit, so this runs once when the screen enters composition and not on
    // recompositions. It passes the audio value to the callback only when both are non-null.
    LaunchedEffect(Unit) {
        screenData.playAudio?.let {
            playAudio?.invoke(it)
        }
    }

    // Reserves bottom space so the content column is not hidden behind the pinned buttons. Both
    // buttons give 200dp, neither gives 0dp, and exactly one gives 140dp, the same height as the
    // fade surface.
    val padding = when {
        screenData.brandButton != null && screenData.outlineBrandButton != null -> 200.dp
        screenData.brandButton == null && screenData.outlineBrandButton == null -> 0.dp
        else -> 140.dp
    }

    // The caller's modifier is applied to this Box and again to the inner Column, so anything it
    // adds, such as the preview's background, is drawn on both.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Screen content
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(bottom = padding),
        ) {
            // Main icon
            screenData.mainIcon?.let {
                Spacer(Modifier.height(Margins.gapL))
                MainIcon(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.CenterHorizontally),
                    data = it
                )
            }

            // Title
            screenData.title?.let {
                Spacer(Modifier.height(Margins.gapXL))
                OSText(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.CenterHorizontally)
                        .padding(horizontal = Margins.gapL),
                    text = it.text,
                    size = it.textSize,
                    lineHeight = 37.sp,
                    fontWeight = it.fontWeight,
                    textAlign = it.textAlign ?: TextAlign.Center,
                )
            }

            // Subtitle
            screenData.subtitle?.let {
                Spacer(Modifier.height(Margins.gapS))
                // The subtitle scrolls on its own when its text is taller than the space left in
                // the column.
                OSText(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(horizontal = 20.dp)
                        .verticalScroll(rememberScrollState()),
                    text = it.text,
                    size = it.textSize,
                    lineHeight = 28.sp,
                    fontWeight = it.fontWeight,
                    textAlign = it.textAlign ?: TextAlign.Center,
                )
            }

            // Main button
            screenData.mainButton?.let {
                // The gap above the main button comes from its own data, not from Margins.
                Spacer(Modifier.height(it.topSpace))
                RoundCtaButtonWithPulse(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .size(it.buttonSize)
                        .test(WALK_FLOW_SCREEN_MAIN_BUTTON),
                    data = it
                )
            }

            // Selection list
            screenData.selectionList?.let {
                // Multi-select lists get an extra 110dp of bottom padding; single-select lists get
                // none.
                SelectionList(
                    modifier = if (it.isMultiSelect) {
                        Modifier.padding(bottom = 110.dp)
                    } else {
                        Modifier.padding(bottom = 0.dp)
                    },
                    items = it.items,
                    selectedItems = selectedItems,
                ) { index ->
                    if (it.isMultiSelect) {
                        // Flipping an entry in the snapshot list recomposes the matching item as
                        // selected. Nothing is reported until the brand button is pressed.
                        selectedItems?.let { selected ->
                            selected[index] = !selected[index]
                        }
                    } else {
                        // Single-select reports the tap immediately as a one-element list; tapping
                        // the third item gives [2].
                        it.onItemSelected(listOf(index))
                    }
                }
            }
        }

        // Bottom buttons
        if (screenData.brandButton != null || screenData.outlineBrandButton != null) {
            // Drawn after the column inside the same Box, so this bottom block overlays the
            // scrolled content.
            Box(
                modifier = Modifier
                    .background(Color.Transparent)
                    .align(Alignment.BottomCenter),
            ) {
                // Fade out content in the 140 height space
                FadingSurfaceToTransparent(
                    modifier = Modifier.height(140.dp),
                    color = LocalPalette.current.neutral.m4
                )

                // Actual buttons content
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Margins.gapL)
                        .align(Alignment.BottomCenter),
                ) {
                    // Only the brand button carries the multi-select result. The outline button's
                    // data is passed through unchanged.
                    screenData.brandButton?.let {
                        BrandButton(
                            modifier = Modifier
                                .fillMaxWidth()
                                .test(WALK_FLOW_SCREEN_BRAND_BUTTON),
                            data = it.copy(
                                action = {
                                    it.action()
                                    screenData.selectionList?.let {
                                        if (it.isMultiSelect) {
                                            // The original action runs first, and then the
                                            // selected flags become indices. For example, [true,
                                            // false, true] gives [0, 2]. A null state list gives
                                            // an empty list.
                                            it.onItemSelected(selectedItems?.mapIndexedNotNull { index, isSelected ->
                                                if (isSelected) index else null
                                            }.orEmpty())
                                        }
                                    }
                                }
                            ),
                            bgColor = Color.White,
                        )
                        // Keeps a gap between the brand button and whatever follows, whether that
                        // is the outline button or the bottom edge.
                        Spacer(Modifier.height(Margins.gapL))
                    }

                    screenData.outlineBrandButton?.let {
                        OutlineBrandButton(
                            modifier = Modifier
                                .fillMaxWidth()
                                .testTag(WALK_FLOW_SCREEN_BORDER_BRAND_BUTTON),
                            data = it
                        )
                        // Leaves extra space below the last bottom button.
                        Spacer(Modifier.height(Margins.gapXL))
                    }
                }
            }
        }
    }
}

@Composable
fun SelectionList(
    modifier: Modifier = Modifier,
    items: List<SelectionItemData>,
    selectedItems: SnapshotStateList<Boolean>? = null,
    onItemSelected: (Int) -> Unit
) {
    // The padding comes after verticalScroll, so it belongs to the scrolled content rather than
    // the viewport.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .verticalScroll(rememberScrollState())
            .padding(Margins.gapL)
    ) {
        // Each item's selected flag is read from selectedItems at the same index. When no state
        // list is given, every item shows as unselected.
        items.forEachIndexed { index, data ->
            UiKitFlowSelectionItem(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .test("selection_item_$index"),
                data = data,
                selected = selectedItems?.get(index) ?: false
            ) {
                // Only the index is passed up; the caller decides whether it toggles an entry or
                // reports a selection.
                onItemSelected(index)
            }
        }
    }
}

/**
 * Renders one preview per sample supplied by PreRecordScreenDataProvider. No callbacks are given,
 * so audio and back presses do nothing here.
 */
@Preview(showBackground = true)
@Composable
fun UiKitScreenPreview(
    @PreviewParameter(PreRecordScreenDataProvider::class) screenData: UiKitScreenData
) {
    UiKitScreen(
        screenData,
        modifier = Modifier
            .fillMaxSize()
            .background(LocalPalette.current.neutral.m4)
            .test("ui_kit_screen_preview")
    )
}
