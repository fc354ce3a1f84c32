/*
 * Builds the summary toolbar in two forms that read the same MutableFloatState. The class draws a
 * fixed 60dp bar on the palette's neutral background, with the small main-param circle over the
 * Toolbar whenever the item has a value. It uses the state as the circle's alpha. The BoxScope
 * extension instead inverts the state into expansion progress for MainParamToolBar and opens an
 * info bottom sheet on request.
 */
package co.quaneno.android.uikit.features.summary.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import co.quaneno.android.uikit.features.recordFlow.components.Toolbar
import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData
import co.quaneno.android.uikit.features.summary.models.MainParamItem
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.utils.test
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.remember
import co.quaneno.android.uikit.features.recordFlow.screensData.InfoBottomSheetData
import co.quaneno.android.uikit.features.summary.components.MainParamToolBar
import co.quaneno.android.uikit.ui.components.BottomSheetData

internal class SummaryToolbarContent(
    private val data: ToolBarData,
    private val modifier: Modifier,
    private val mainParamItem: MainParamItem?,
    private val collapseProgress: MutableFloatState,
) {
    
    @Composable
    operator fun invoke() {
        // The caller's modifier is chained after the full width, 60dp height, background and test
        // tag.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .background(LocalPalette.current.neutral.m3)
                .test("toolbar")
                .then(modifier),
            contentAlignment = Alignment.TopStart
        ) {
            Toolbar(toolbarData = data)
            // This shadows the property: the circle appears only for an item whose mainParamValue
            // is non-null. A null item or null value leaves just the Toolbar.
            val mainParamItem = mainParamItem?.takeIf { it.mainParamValue != null }
            if (mainParamItem != null) {
                // Keep the circle's text independent of the system font scale
                CompositionLocalProvider(
                    LocalDensity provides
                            Density(density = LocalDensity.current.density, fontScale = 1f)
                ) {
                    // this is the Box's scope, handed over so the circle aligns within this 60dp
                    // box.
                    SummaryParamCircleContent(
                        boxScope = this,
                        paramItem = mainParamItem,
                        collapseProgress = collapseProgress
                    )()
                }
            }
        }
    }
    
}

/**
 * Toolbar content of the collapsing layout.
 */
@Composable
internal fun BoxScope.SummaryToolbarContent(
    previewProgress: Float?,
    mainParamItem: MainParamItem,
    isLoading: Boolean,
    hallwayLengthText: String,
    onHallwayEdit: () -> Unit,
    onEditSts: () -> Unit,
    sheetData: BottomSheetData,
    collapseProgress: MutableFloatState,
) {
    // A preview progress, when given, overrides the state. Otherwise progress inverts collapse: a
    // collapse of 0.25 gives 0.75.
    val progress = previewProgress ?: (1f - collapseProgress.floatValue)
    // The callback is remembered per sheetData. Each call opens that sheet with the given info,
    // and the content's dismiss hides the same sheet.
    val onInfo = remember(sheetData) {
        { data: InfoBottomSheetData ->
            sheetData.show {
                SummaryInfoSheetContent(data, sheetData)()
            }
        }
    }
    // An empty Modifier is passed, so sizing and placement are left to MainParamToolBar.
    MainParamToolBar(
        modifier = Modifier,
        mainParamItem = mainParamItem,
        progress = progress,
        isLoading = isLoading,
        hallwayLengthText = hallwayLengthText,
        onHallwayEdit = onHallwayEdit,
        onEditSts = onEditSts,
        onInfo = onInfo
    )
}
