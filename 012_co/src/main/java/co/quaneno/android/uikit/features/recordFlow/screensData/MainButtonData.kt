/*
 * Holds a button label and a required click action, with the size defaulting to 260 dp and the top
 * space to 56 dp.
 */
package co.quaneno.android.uikit.features.recordFlow.screensData

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class MainButtonData(
    val text: TextData,
    val buttonSize: Dp = 260.dp,
    val topSpace: Dp = 56.dp,
    val action: () -> Unit
)
