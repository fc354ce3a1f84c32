/*
 * Describes a reply of background walk records decoded from JSON.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.responses

import androidx.annotation.Keep
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.BackgroundWalkDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The list comes from the "result" key; an absent "next_cursor" decodes as null, but an absent
 * "result" or "total" fails.
 */
@Keep
@Serializable
data class BackgroundWalkDataResponse(
    @SerialName("result")
    val results: List<BackgroundWalkDto>,
    val total: Int,
    @SerialName("next_cursor")
    val nextCursor: String? = null,
)
