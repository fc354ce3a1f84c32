/*
 * Request body that sends a list of walking bouts.
 */
package co.quaneno.android.core.monitoring.data.remote.requests

import co.quaneno.android.core.monitoring.data.remote.dto.WalkingBoutDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpdateWalkingBoutsRequest(
    @SerialName("values")
    val walkingBouts: List<WalkingBoutDto>
)
