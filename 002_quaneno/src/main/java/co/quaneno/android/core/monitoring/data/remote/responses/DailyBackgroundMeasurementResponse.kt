package co.quaneno.android.core.monitoring.data.remote.responses

import androidx.annotation.Keep
import co.quaneno.android.core.monitoring.data.remote.dto.DailyBackgroundMeasurementDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Cursor-paginated response wrapper for daily background measurements.
 */
@Keep
@Serializable
data class DailyBackgroundMeasurementResponse(
    @SerialName("result")
    val results: List<DailyBackgroundMeasurementDto> = emptyList(),
    @SerialName("total")
    val total: Int = 0,
    @SerialName("next_cursor")
    val nextCursor: String? = null,
)
