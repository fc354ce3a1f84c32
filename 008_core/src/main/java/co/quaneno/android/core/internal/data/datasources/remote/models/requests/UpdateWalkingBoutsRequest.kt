/*
 * Serializable request body that wraps a list of walking bout DTOs, written under the JSON key
 * "values" rather than the property name.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.requests

import co.quaneno.android.core.internal.data.datasources.remote.models.dto.WalkingBoutDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class UpdateWalkingBoutsRequest(
  @SerialName("values")
  val walkingBouts: List<WalkingBoutDto>,
)
