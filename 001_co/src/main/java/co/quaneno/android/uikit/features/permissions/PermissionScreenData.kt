/*
 * Holds the parts of one permission screen.
 */
package co.quaneno.android.uikit.features.permissions

import androidx.compose.runtime.Composable
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.OutlineBrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData
import co.quaneno.android.uikit.ui.components.InstructionContent

/**
 * Every part defaults to null, so each screen sets only the parts it uses. customContent carries
 * any composable beyond the standard icon, title, instructions and buttons.
 */
data class PermissionScreenData(
    val toolBarData: ToolBarData? = null,
    val icon: IconData? = null,
    val title: TextData? = null,
    val instructions: InstructionContent? = null,
    val primaryButton: BrandButtonData? = null,
    val secondaryButton: OutlineBrandButtonData? = null,
    val customContent: (@Composable () -> Unit)? = null,
)
