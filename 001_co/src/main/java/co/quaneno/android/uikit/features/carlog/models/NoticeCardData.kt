/*
 * Holds the data for notice cards and the info sheet shown with care log states.
 */
package co.quaneno.android.uikit.features.carlog.models

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData

enum class NoticeCardType { Permission, BackgroundMonitoring }

class NoticeCardData(
    val type: NoticeCardType,
    val textData: TextData,
    val button: BrandButtonData,
) {
    /**
     * Compose state, so hiding a card recomposes. This is a plain class, not a data class, so each
     * instance keeps its own visibility.
     */
    var isVisible by mutableStateOf(true)
}

data class InfoData(
    val title: String,
    val subtitle: String,
    val infos: List<Info>,
) {
    /**
     * One line of the info sheet with its color.
     */
    data class Info(val text: String, val color: Color)
}
