package co.quaneno.android.uikit.features.summary.models

import androidx.compose.ui.graphics.Color
import co.quaneno.android.uikit.features.summary.components.OSTTabData

/**
 * The summary's header card: the measurement's main parameter in a circle ([mainParamValue] shown
 * as [mainParamText], [comment] under it), its steps and duration, and the tabs below the card.
 */
data class MainParamItem(
    val title: String,
    val steps: Int,
    val duration: String,
    val durationUnits: String,
    val hasDescription: Boolean,
    val showsPercentSign: Boolean,
    val tabs: List<OSTTabData>,
    val showTabs: Boolean,
    val showTrashIcon: Boolean,
    val isPartialSuccess: Boolean,
    val mainParamValue: Float? = null,
    val comment: String = "",
    val pointCircleColor: Color = Color.Gray,
    val progress: Float = 0f,
    val mainParamText: String = "",
)
