/*
 * Decodes one motion measurement response with kotlinx.serialization; any field absent from the
 * JSON defaults to an empty list, zero or null.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.responses

import co.quaneno.android.core.internal.data.datasources.remote.models.dto.MotionMeasurementDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key "result" maps to results and "next_cursor" maps to nextCursor.
 */
@Serializable
data class MotionMeasurementResponse(
    @SerialName("result")
    val results: List<MotionMeasurementDto> = emptyList(),
    @SerialName("total")
    val total: Int = 0,
    @SerialName("next_cursor")
    val nextCursor: String? = null
)
