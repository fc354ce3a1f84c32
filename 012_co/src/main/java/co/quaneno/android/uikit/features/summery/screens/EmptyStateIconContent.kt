/*
 * Returns a lazy-list item lambda that draws the empty-state icon; the item scope supplies the
 * parent width and the enclosing box supplies centring.
 */
package co.quaneno.android.uikit.features.summery.screens

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
internal fun BoxScope.EmptyStateIconContent(): @Composable LazyItemScope.() -> Unit = {
    EmptyStateIcon(Modifier.fillParentMaxWidth().align(alignment = Alignment.Center))
}
