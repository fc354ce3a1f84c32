/*
 * Draws a full-width toolbar column whose expanded main-parameter content fades with a progress
 * value and is laid out under a caller-supplied density. The class is itself a composable function
 * type, so an instance can be passed wherever a `@Composable () -> Unit` slot is expected. All
 * inputs and callbacks are fixed at construction and forwarded unchanged to `ExpandedContent`.
 */
package co.quaneno.android.uikit.features.summary.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import co.quaneno.android.uikit.features.recordFlow.screensData.InfoBottomSheetData
import co.quaneno.android.uikit.features.summary.models.MainParamItem
import co.quaneno.android.uikit.ui.theme.LocalPalette

/**
 * Every field is a private val, so each instance always renders the same inputs; showing new state
 * takes a new instance.
 */
internal class MainParamToolBarLayout(
    private val progress: Float,
    private val mainParamItem: MainParamItem?,
    private val density: Density,
    private val isLoading: Boolean,
    private val hallwayLengthText: String,
    private val onHallwayEdit: () -> Unit,
    private val onEditSts: () -> Unit,
    private val onLearnMore: (InfoBottomSheetData) -> Unit,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(LocalPalette.current.neutral.m4),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The alpha applies at draw time only, so at progress 0 the content is invisible but
            // still takes its full layout height; at 0.5 it draws half transparent.
            Box(
                modifier = Modifier.graphicsLayer { alpha = progress },
                contentAlignment = Alignment.TopStart
            ) {
                // Only `ExpandedContent` measures with the supplied density; the column, its
                // background and the divider keep the surrounding density.
                CompositionLocalProvider(LocalDensity provides density) {
                    ExpandedContent(
                        mainParamItem,
                        isLoading,
                        hallwayLengthText,
                        onHallwayEdit,
                        onEditSts,
                        onLearnMore
                    )
                }
            }

            // Divider line below the content when no tabs are shown
            if (mainParamItem != null && mainParamItem.showTabs.not()) {
                // A null item skips the divider, while `ExpandedContent` still receives that null.
                Spacer(
                    Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(LocalPalette.current.neutral.m2)
                )
            }
        }
    }
}
