/*
 * Holds button text and a required click handler, with the size defaulting to 260 dp.
 */
package co.quaneno.android.uikit.features.recordFlow.screensData

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class MainButtonData(
    val text: TextData,
    val buttonSize: Dp = 260.dp,
    val testTag: String? = null,
    val onClick: () -> Unit,
)
