/*
 * Serializable request body holding optional edits to a motion measurement; the assistance and
 * device fields use snake_case JSON keys.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.requests

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
internal data class UpdateMotionMeasurementRequest(
  val note: String?,
  val tags: List<String>?,
  @SerialName("level_of_assistance")
  val levelOfAssistance: Int?,
  @SerialName("assistive_device")
  val assistiveDevice: Int?,
)
