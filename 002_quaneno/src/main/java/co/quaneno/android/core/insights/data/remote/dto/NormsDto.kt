/*
 * Decodes a JSON object whose "norms" array becomes the normDtos list.
 */
package co.quaneno.android.core.insights.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NormsDto (
    @SerialName("norms")
    val normDtos: List<NormDto>,
)
