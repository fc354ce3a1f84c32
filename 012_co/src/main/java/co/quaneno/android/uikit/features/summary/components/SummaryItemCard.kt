/*
 * Wraps caller content in a full-width Card with square corners, taking its fill colour, content
 * colour and 1 dp border colour from the current LocalPalette.
 */
package co.quaneno.android.uikit.features.summary.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import co.quaneno.android.uikit.ui.theme.LocalPalette

@Composable
fun SummaryItemCard(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // The 8 dp vertical padding and the full width are chained after the caller's modifier, so
    // they apply on top of it.
    Card(
        modifier = modifier
            .padding(horizontal = 0.dp, vertical = 8.dp)
            .fillMaxWidth(),
        shape = RoundedCornerShape(0.dp),
        colors = CardDefaults.cardColors(
            containerColor = LocalPalette.current.neutral.m4,
            contentColor = LocalPalette.current.neutral.p3,
        ),
        border = BorderStroke(1.dp, LocalPalette.current.neutral.m1)
    ) {
        content()
    }
}
