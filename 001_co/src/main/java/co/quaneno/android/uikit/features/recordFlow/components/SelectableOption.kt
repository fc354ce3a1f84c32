/*
 * Pairs a display label with the drawable resource id of its icon.
 */
package co.quaneno.android.uikit.features.recordFlow.components

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Immutable

@Immutable
data class SelectableOption(
    val label: String,
    @DrawableRes val icon: Int
)
