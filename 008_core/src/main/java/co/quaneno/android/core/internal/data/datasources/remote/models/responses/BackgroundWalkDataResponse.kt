/*
 * Holds one decoded JSON page of background walks, mapping the "result", "total" and "next_cursor"
 * keys onto Kotlin property names.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.responses

import androidx.annotation.Keep
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.BackgroundWalkDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * nextCursor defaults to null, so a body without "next_cursor" still decodes, while a missing
 * "result" or "total" key fails.
 */
@Serializable
@Keep
internal data class BackgroundWalkDataResponse(
    @SerialName("result") val results: List<BackgroundWalkDto>,
    @SerialName("total") val total: Int,
    @SerialName("next_cursor") val nextCursor: String? = null
)
