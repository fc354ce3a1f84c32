/*
 * Wraps the JSON "norms" array, decoding each element as a NormDto.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NormsDto(
    @SerialName("norms")
    val normDtos: List<NormDto>,
)
