package co.quaneno.android.uikit.features.carlog.models

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Color
import co.quaneno.android.core.OSTActivityType

/** One row of the in-app list, grouped under its [day]. */
sealed interface CarLogItemData {
    val id: String
    val day: String
    val type: OSTActivityType
}

data class MeasurementItemData(
    override val id: String,
    override val day: String,
    override val type: OSTActivityType,
    @StringRes val title: Int,
    val time: String,
    @DrawableRes val icon: Int,
    val mainParam: String,
    val duration: String? = null,
    val tags: String? = null,
    val assistiveDevice: String? = null,
    val levelOfAssistance: String? = null,
    val note: String? = null,
    val selfReport: Boolean? = null,
) : CarLogItemData

/** A measurement whose analysis has not come back yet. */
data class PendingMeasurementItemData(
    override val id: String,
    override val day: String,
    override val type: OSTActivityType,
    @StringRes val title: Int,
    @DrawableRes val icon: Int,
    val time: String,
    val duration: String,
) : CarLogItemData

/** One day of background walking: [value] on a 0..100 scale. */
data class BackgroundLogItemData(
    val day: String,
    val value: Float,
    val color: Color,
)
