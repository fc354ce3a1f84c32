package co.quaneno.android.uikit.features.recordFlow.screensData

import androidx.compose.ui.graphics.Color

/**
 * Only text and onClick are required; icon, colors and testTag default to null.
 */
data class OutlineBrandButtonData(
    val iconData: IconData? = null,
    val text:TextData,
    val color: Color?=null,
    val borderColor:Color?=null,
    val testTag:String?=null,
    val onClick: () -> Unit
)
