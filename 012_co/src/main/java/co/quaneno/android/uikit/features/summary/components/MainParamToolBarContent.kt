/*
 * Renders a main-parameter toolbar panel as a composable lambda object: the constructor captures
 * the display state and callbacks, and each invocation draws a full-width column. The expanded
 * details fade with progress and are laid out under a supplied density. An optional divider
 * follows the details.
 */
package co.quaneno.android.uikit.features.summary.components

import androidx.compose.foundation.background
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

internal class MainParamToolBarContent(
    private val progress: Float,
    private val mainParamItem: MainParamItem?,
    private val currentDensity: Density,
    private val isLoading: Boolean,
    private val hallwayLengthText: String,
    private val hallwayWarningText: String,
    private val onHallwayEdit: () -> Unit,
    private val onLearnMore: (InfoBottomSheetData) -> Unit
) : @Composable () -> Unit {
    
    @Composable
    override fun invoke() {
        // The column's height comes from the expanded content plus any divider; alpha in a
        // graphics layer changes only drawing, so at progress 0 the content still takes its space.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(LocalPalette.current.neutral.m4)

        ) {
            // Expanded view - its alpha follows progress
            Box(modifier = Modifier.graphicsLayer { alpha = progress }, Alignment.TopStart) {
                // Overriding LocalDensity only here scales the expanded content's dp and sp sizes
                // by currentDensity, while the column and divider keep the ambient density.
                CompositionLocalProvider(LocalDensity provides currentDensity) {
                    ExpandedContent(
                        mainParamItem = mainParamItem,
                        isLoading = isLoading,
                        hallwayLengthText = hallwayLengthText,
                        hallwayWarningText = hallwayWarningText,
                        onHallwayEdit = onHallwayEdit,
                        onLearnMore = onLearnMore
                    )
                }
            }

            // Bottom border, only when an item is present and its tabs are hidden
            if (!(mainParamItem?.showTabs ?: true)) {
                // For example, showTabs = false makes the condition true and draws the divider,
                // while a null item falls back to true through the elvis default, so nothing is
                // drawn.
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(LocalPalette.current.neutral.m2)
                )
            }
        }
    }
}
