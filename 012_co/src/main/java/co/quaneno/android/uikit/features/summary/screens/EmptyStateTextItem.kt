/*
 * Renders centered text as one lazy-list item inside an enclosing Box, taking its content from
 * TextData and leaving text color to OSText's default.
 */
package co.quaneno.android.uikit.features.summary.screens

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.typography.Margins

internal class EmptyStateTextItem(
    private val textData: TextData,
    private val boxScope: BoxScope
) {

    @Composable
    internal operator fun invoke(scope: LazyItemScope) = with(scope) {
        OSText(
            text = textData.text,
            fontSize = textData.textSize,
            fontWeight = textData.fontWeight,
            textAlign = TextAlign.Center,
            modifier = with(boxScope) {
                // Both receivers must be active: fillParentMaxWidth needs LazyItemScope, align
                // needs boxScope; horizontal padding keeps text off the edges.
                Modifier
                    .fillParentMaxWidth()
                    .padding(horizontal = Margins.gapL)
                    .align(Alignment.Center)
            },
        )
    }

}
