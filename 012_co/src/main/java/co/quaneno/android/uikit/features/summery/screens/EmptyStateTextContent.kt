/*
 * Returns a lazy-list item lambda that draws the given message as centred 20sp regular text across
 * the list's full width.
 */
package co.quaneno.android.uikit.features.summery.screens

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.ui.components.OSText

/**
 * Must be called from inside a box, because align comes from the outer BoxScope and
 * fillParentMaxWidth comes from the item scope.
 */
@Composable
internal fun BoxScope.EmptyStateTextContent(text: String): @Composable LazyItemScope.() -> Unit = {
    OSText(
        modifier = Modifier.fillParentMaxWidth().align(alignment = Alignment.Center),
        text = text,
        size = 20.sp,
        lineHeight = 28.sp,
        weight = FontWeight.W400,
        textAlign = TextAlign.Center,
    )
}
