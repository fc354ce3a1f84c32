/*
 * Holds the optional icon, title and description that the summary tabs show for their error
 * states.
 */
package co.quaneno.android.uikit.features.summary.models

import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData

data class EmptyStateData(
    val icon: IconData? = null,
    val title: TextData? = null,
    val description: TextData? = null,
)
