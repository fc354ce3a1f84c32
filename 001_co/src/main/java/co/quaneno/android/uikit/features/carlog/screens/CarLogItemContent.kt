/*
 * Draws the care log rows and their day headers. CarLogItemContent chooses the composable by the
 * item's type; only the analyzed-measurement row receives onClick. DayHeaderContent draws the
 * label above each day's group.
 */
package co.quaneno.android.uikit.features.carlog.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import co.quaneno.android.uikit.features.carlog.components.MeasurementLogItem
import co.quaneno.android.uikit.features.carlog.components.PendingMeasurementLogItem
import co.quaneno.android.uikit.features.carlog.models.CarLogItemData
import co.quaneno.android.uikit.features.carlog.models.MeasurementItemData
import co.quaneno.android.uikit.features.carlog.models.PendingMeasurementItemData
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.typography.Margins

/** The row at [index] of one day's [items]: an analyzed measurement opens on tap, a pending one does not. */
@Composable
fun CarLogItemContent(
    items: List<CarLogItemData>,
    index: Int,
    onClick: (String) -> Unit,
) {
    // index must lie within items, or the lookup throws IndexOutOfBoundsException. Every
    // CarLogItemData subtype needs a branch in this when.
    when (val item = items[index]) {
        is MeasurementItemData -> MeasurementLogItem(measurementItemData = item, onClick = onClick)
        is PendingMeasurementItemData -> PendingMeasurementLogItem(measurementItemData = item)
    }
}

/** The sticky header above one day's rows. */
@Composable
fun DayHeaderContent(day: String) {
    // The full-width colored background keeps rows that scroll beneath the sticky header from
    // showing through it.
    OSText(
        modifier = Modifier
            .fillMaxWidth()
            .background(LocalPalette.current.neutral.m3)
            .padding(horizontal = Margins.gapL, vertical = 8.dp),
        text = day,
        fontSize = 18.sp,
        fontWeight = FontWeight.W600,
    )
}
