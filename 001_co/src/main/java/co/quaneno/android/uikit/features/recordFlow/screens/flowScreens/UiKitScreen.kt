/*
 * Draws a flow screen from a UiKitScreenData, showing only the parts that are present, from top to
 * bottom: note banner, icon, title, subtitle, volume slider, round main button and selection list.
 * Up to two bottom buttons sit over a fading surface pinned to the bottom edge. The scrolling
 * column is padded at the bottom so its content stays clear of those buttons. For multi-select
 * lists, choices are kept in a remembered snapshot list of booleans that SelectionList reads, and
 * the primary button's click reports them, while single-select lists report each tap at once.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.platform.LocalContext
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.features.recordFlow.components.VOLUME_INITIAL_LEVEL
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.features.recordFlow.components.MainIcon
import co.quaneno.android.uikit.features.recordFlow.components.NoteBanner
import co.quaneno.android.uikit.features.recordFlow.components.RoundCtaButtonWithPulse
import co.quaneno.android.uikit.features.recordFlow.components.UiKitFlowSelectionItem
import co.quaneno.android.uikit.features.recordFlow.components.VolumeSlider
import co.quaneno.android.uikit.features.recordFlow.screensData.SelectionItemData
import co.quaneno.android.uikit.features.recordFlow.screensData.UiKitScreenData
import co.quaneno.android.uikit.ui.components.BrandButton
import co.quaneno.android.uikit.ui.components.FadingSurfaceToTransparent
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.components.OutlineBrandButton
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.typography.Margins
import co.quaneno.android.uikit.utils.SafeBackHandler
import co.quaneno.android.uikit.utils.test

/** Default test tags for the screen's controls. */
const val WALK_FLOW_SCREEN_BRAND_BUTTON = "walk_flow_screen_brand_button"
const val WALK_FLOW_SCREEN_BORDER_BRAND_BUTTON = "walk_flow_screen_border_brand_button"
/**
 * Fallback test tag for the round main button, used when its data carries no testTag.
 */
const val WALK_FLOW_SCREEN_MAIN_BUTTON = "measurement_start"
const val WALK_FLOW_SCREEN_VOLUME_SLIDER = "walk_flow_screen_volume_slider"

/**
 * Preferred gap above the volume slider; its spacer is weighted without fill, so it can shrink
 * when vertical space runs short.
 */
private val VOLUME_SLIDER_GAP = 80.dp

@Composable
fun UiKitScreen(
    screenData: UiKitScreenData,
    modifier: Modifier = Modifier,
    playAudio: ((audioRes: Int) -> Unit)? = null, // Optional audio playback callback
    onBackPress: (() -> Unit)? = null, // Optional back press handler
) {

    // One false entry per selection item, index-aligned with itemsData, or null when there is no
    // selection list. It is remembered without keys, so toggles survive recomposition.
    val selectedItems = remember { screenData.selectionList?.itemsData?.map { false }?.toMutableStateList() }
    // Back presses go to onBackPress only when a handler is given.
    SafeBackHandler {
        onBackPress?.invoke()
    }
    // Keyed on Unit, so this runs once when the screen enters composition, not on recomposition.
    // Audio plays only when both the playback callback and the screen's audio resource are
    // present.
    LaunchedEffect(Unit) {
        // Play audio if requested
        playAudio?.let { play ->
            screenData.playAudio?.let { audioRes ->
                play(audioRes)
            }
        }
    }

    // Bottom padding for the column, sized to the button overlay. Both buttons give 200dp, one
    // button gives 140dp (the fade height), and no buttons give 0dp.
    val bottomReservedSpace = when {
        screenData.primaryButton != null && screenData.secondaryButton != null -> 200.dp
        screenData.primaryButton == null && screenData.secondaryButton == null -> 0.dp
        else -> 140.dp
    }
    // A Box lets the bottom button area overlay the content column instead of pushing it.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize().padding(bottom = bottomReservedSpace),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            screenData.noteBanner?.let {
                NoteBanner(it, Modifier.fillMaxWidth())
            }
            // The spacer is emitted only with the icon, so a screen without an icon has no leading
            // gap.
            screenData.icon?.let {
                Spacer(modifier = Modifier.height(Margins.gapL))
                MainIcon(modifier = Modifier.fillMaxWidth().align(Alignment.CenterHorizontally), it)
            }
            screenData.title?.let { title ->
                Spacer(modifier = Modifier.height(Margins.gapXL))
                OSText(
                    modifier = Modifier.fillMaxWidth().align(Alignment.CenterHorizontally).padding(horizontal = Margins.gapL),
                    text = title.text,
                    fontSize = title.textSize,
                    lineHeight = 37.sp, // Fixed for all titles
                    fontWeight = title.fontWeight,
                    textAlign = title.textAlign ?: TextAlign.Center,
                )
            }
            // The subtitle scrolls on its own, so long text does not push the rest of the column
            // off screen.
            screenData.subtitle?.let { subtitle ->
                Spacer(modifier = Modifier.height(Margins.gapS))
                OSText(
                    modifier = Modifier.align(Alignment.CenterHorizontally).padding(horizontal = 20.dp)
                        .verticalScroll(rememberScrollState()),
                    text = subtitle.text,
                    fontSize = subtitle.textSize,
                    lineHeight = 28.sp,
                    fontWeight = subtitle.fontWeight,
                    textAlign = subtitle.textAlign ?: TextAlign.Center,
                )
            }
            screenData.volumeSlider?.let { volumeSliderData ->
                Spacer(modifier = Modifier.height(VOLUME_SLIDER_GAP).weight(1f, false))
                VolumeSlider(
                    level = volumeSliderData.level,
                    onLevelChange = volumeSliderData.onLevelChange,
                    modifier = Modifier.test(WALK_FLOW_SCREEN_VOLUME_SLIDER),
                )
            }
            // A non-filling weight lets this box take the space left over, up to its content size,
            // keeping the pulsing button centred.
            screenData.mainButton?.let {
                Box(modifier = Modifier.weight(1f, false).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    RoundCtaButtonWithPulse(
                        modifier = Modifier.size(it.buttonSize).test(it.testTag ?: WALK_FLOW_SCREEN_MAIN_BUTTON),
                        mainButtonData = it,
                    )
                }
            }
            screenData.selectionList?.let { selectList ->
                SelectionList(
                    modifier = if (selectList.isMultiSelect) {
                        Modifier.padding(bottom = 110.dp)
                    } else {
                        Modifier.padding(bottom = 0.dp)
                    },
                    items = selectList.itemsData,
                    selectedItems = selectedItems,
                    onItemSelected = remember(selectList) { { index ->
                        if (selectList.isMultiSelect) {
                            // Multi-select only flips the entry in the snapshot list, which
                            // redraws the items. The chosen indices are reported later, by the
                            // primary button.
                            selectedItems?.set(index, !selectedItems[index]) // Trigger recomposition
                        } else {
                            // Single-select reports the tapped index straight away as a
                            // one-element list, without storing any state.
                            selectList.onSelection(listOf(index))
                        }
                    } }
                )
            }
        }

        // The overlay is composed only when at least one bottom button exists, matching the
        // nonzero bottomReservedSpace cases.
        if (screenData.primaryButton != null || screenData.secondaryButton != null) {
            Box(modifier = Modifier.background(Color.Transparent).align(Alignment.BottomCenter)) {
                // A 140dp fade behind the buttons blends the scrolled content into the palette's
                // neutral colour.
                FadingSurfaceToTransparent(
                    modifier = Modifier.height(140.dp),
                    fadeColor = LocalPalette.current.neutral.m4
                )
                Column(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = Margins.gapL).align(Alignment.BottomCenter),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    screenData.primaryButton?.let { brandButton ->
                        BrandButton(
                            modifier = Modifier.fillMaxWidth().test(brandButton.testTag ?: WALK_FLOW_SCREEN_BRAND_BUTTON),
                            mainButtonData = brandButton.copy(
                                onClick = remember(brandButton, screenData) {
                                    {
                                        // The button's own action runs first, before any selection
                                        // is reported.
                                        brandButton.onClick.invoke()
                                        if (screenData.selectionList?.isMultiSelect == true) {
                                            // Selected flags become their indices. For example,
                                            // [true, false, true] sends [0, 2], and no selection
                                            // list state sends an empty list.
                                            screenData.selectionList.onSelection.invoke(selectedItems?.mapIndexedNotNull { index, b -> if (b) index else null } ?: emptyList())
                                        }
                                    }
                                }
                            ),
                            textColor = Color.White
                        )
                        // The gap under the primary button is added only when that button is
                        // shown.
                        Spacer(modifier = Modifier.height(Margins.gapL))
                    }
                    screenData.secondaryButton?.let { outlineBrandButton ->
                        OutlineBrandButton(
                            modifier = Modifier.fillMaxWidth().testTag(outlineBrandButton.testTag ?: WALK_FLOW_SCREEN_BORDER_BRAND_BUTTON),
                            outlineButtonData = outlineBrandButton
                        )
                        // The gap under the secondary button also keeps it off the bottom edge.
                        Spacer(modifier = Modifier.height(Margins.gapXL))
                    }
                }
            }
        }
    }
}


/**
 * Lists the items in a padded, scrolling column and marks each one whose matching selectedItems
 * entry is true. With no selectedItems, no item shows as selected. Taps are turned into item
 * indices for onItemSelected.
 */
@Composable
fun SelectionList(
    modifier: Modifier = Modifier,
    items: List<SelectionItemData>,
    selectedItems: SnapshotStateList<Boolean>? = null,
    onItemSelected: (index: Int) -> Unit,
) {
    Column(
        modifier = modifier.fillMaxWidth().wrapContentHeight().verticalScroll(rememberScrollState())
            .padding(Margins.gapL),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each item gets a test tag built from its position, for example selection_item_0.
        items.forEachIndexed { index, item ->
            val isSelected = selectedItems?.get(index) == true
            // The item's own callback argument is ignored and replaced by the item's position,
            // with the wrapper remembered per callback and index.
            UiKitFlowSelectionItem(
                selectionItemData = item,
                selected = isSelected,
                modifier = Modifier.align(Alignment.CenterHorizontally).test("selection_item_$index"),
                onItemSelected = remember(onItemSelected, index) { { _ -> onItemSelected(index) } }
            )
        }
    }
}

/**
 * Previews the volume-instruction screen at double font scale to check how the layout copes with
 * large text, using no-op callbacks.
 */
@Preview(showBackground = true, fontScale = 2f)
@Composable
private fun UiKitScreenVolumeLargeFontPreview() {
    UiKitScreen(
        modifier = Modifier.fillMaxSize().background(LocalPalette.current.neutral.m4),
        screenData = DataFactory.soundInstructionData(LocalContext.current, VOLUME_INITIAL_LEVEL, {}, {}),
    )
}

/**
 * Wraps the supplied screen data with the neutral background and a fixed test tag for the preview.
 */
@Preview(showBackground = true)
@Composable
fun UiKitScreenPreview(
    screenData: UiKitScreenData,
) {
    UiKitScreen(
        modifier = Modifier.fillMaxSize().background(LocalPalette.current.neutral.m4).test("ui_kit_screen_preview"),
        screenData = screenData,
    )
}
