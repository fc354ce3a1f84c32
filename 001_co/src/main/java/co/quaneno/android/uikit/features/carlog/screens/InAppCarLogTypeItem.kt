/*
 * Draws one activity-type filter chip in a lazy row. It finds the type by its position in the list
 * it was built with and marks the chip selected when that type equals the current selection. The
 * chip keeps no selection state of its own, so the caller must rebuild it with the new selected
 * type for the highlight to move.
 */
package co.quaneno.android.uikit.features.carlog.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.ui.theme.LocalPalette

/**
 * Filter chip for one activity type in the car log type row.
 */
internal class InAppCarLogTypeItem(
    private val items: List<OSTActivityType>,
    private val selectedType: OSTActivityType?,
    private val onTypeSelected: (OSTActivityType) -> Unit
) {
    /**
     * Must run inside composition with an index in 0 until items.size, or the list lookup throws.
     */
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        val type = items[index]
        // When nothing is selected, selectedType is null, so the comparison is false and no chip
        // is highlighted.
        val selected = selectedType == type
        FilterChip(
            selected = selected,
            onClick = {
                if (selected) {
                    // Both branches report the tapped type, so tapping the chip that is already
                    // selected sends that same type again.
                    onTypeSelected(type)
                } else {
                    onTypeSelected(type)
                }
            },
            label = { Label(type = type) },
            modifier = Modifier.padding(end = 8.dp),
            colors = FilterChipDefaults.filterChipColors(
                selectedContainerColor = LocalPalette.current.primary.p3,
                selectedLabelColor = LocalPalette.current.neutral.m3,
                containerColor = LocalPalette.current.neutral.m3,
                labelColor = LocalPalette.current.neutral.p3,
            ),
            border = FilterChipDefaults.filterChipBorder(
                borderColor = LocalPalette.current.neutral.m1,
                enabled = true,
                selected = selected,
                selectedBorderColor = LocalPalette.current.primary.p3
            )
        )
    }
}
