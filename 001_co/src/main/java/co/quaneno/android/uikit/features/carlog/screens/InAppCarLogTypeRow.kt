/*
 * Builds a full-width horizontal lazy row that opens with the selected type's name and then shows
 * one filter chip per available type. Selection comes in from the caller, and taps go back out
 * through the one callback handed to every chip.
 */
package co.quaneno.android.uikit.features.carlog.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.typography.Margins

/**
 * Sticky header with a horizontal row of activity type filter chips.
 */
internal class InAppCarLogTypeRow(
    private val selectedType: OSTActivityType?,
    private val onTypeSelected: (OSTActivityType) -> Unit,
    private val availableTypes: List<OSTActivityType>
) {
    @Composable
    operator fun invoke(
        stickyHeader: LazyItemScope,
        it: Int,
    ) {
        // The two-argument PaddingValues puts GapL on the left and right and 8 dp on the top and
        // bottom.
        LazyRow(modifier = Modifier
            .fillMaxWidth()
            .background(LocalPalette.current.neutral.m3),
            contentPadding = PaddingValues(Margins.GapL, 8.dp)
        ) {
            item {
                // Shows an empty string when no type is selected, so this first slot stays in the
                // row with no text.
                Text(
                    text = selectedType?.displayName() ?: "",
                    style = Typography.Medium.Large.Primary,
                    modifier = Modifier.padding(end = Margins.GapS)
                )
            }
            // Items are addressed only by position. With three available types, for example, the
            // row holds the title and then chips 0, 1 and 2.
            items(availableTypes.size) { index ->
                InAppCarLogTypeItem(availableTypes, selectedType, onTypeSelected)(this, index)
            }
        }
    }
}
