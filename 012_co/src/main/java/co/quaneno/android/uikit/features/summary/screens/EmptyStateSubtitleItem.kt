/*
 * Renders an empty-state subtitle as one lazy-list item, centered in an enclosing Box whose scope
 * is captured at construction and combined with the list's item scope at invocation.
 */
package co.quaneno.android.uikit.features.summary.screens

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

import co.quaneno.android.uikit.features.summary.models.EmptyStateData
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.typography.Margins

/**
 * Keeps the BoxScope because Box alignment is unavailable from LazyItemScope, which the invoke
 * receiver supplies.
 */
internal class EmptyStateSubtitleItem(
    private val data: EmptyStateData,
    private val boxScope: BoxScope
) {

    @Composable
    internal operator fun invoke(scope: LazyItemScope) = with(scope) {
        OSText(
            text = data.subtitle.text,
            textSize = data.subtitle.textSize,
            fontWeight = data.subtitle.fontWeight,
            textColor = LocalPalette.current.neutral.p1,
            textAlign = TextAlign.Center,
            modifier = with(boxScope) {
                // fillParentMaxWidth resolves on the outer LazyItemScope, align on boxScope; text
                // color comes from the current palette.
                Modifier
                    .fillParentMaxWidth()
                    .padding(horizontal = Margins.gapL)
                    .align(Alignment.Center)
            }
        )
    }

}
