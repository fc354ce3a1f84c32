/*
 * Pairs a toolbar's background color with the color drawn on it.
 */
package co.quaneno.android.uikit.features.recordFlow.components

import androidx.compose.ui.graphics.Color

data class ToolBarColors(val containerColor: Color, val contentColor: Color)
