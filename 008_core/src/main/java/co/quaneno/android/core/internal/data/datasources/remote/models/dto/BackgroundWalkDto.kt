/*
 * Kotlinx-serializable background walk record: a required timestamp string plus optional local
 * date, metadata and named float parameters.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.dto

import co.quaneno.android.core.external.models.measurement.OSTBackgroundMetadata
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only timestamp must be present when decoding; missing keys become null, or an empty map for
 * parameters, though an explicit JSON null still gives null.
 */
@Serializable
data class BackgroundWalkDto(
  @SerialName("timestamp")
  val timestamp: String,
  @SerialName("date_local")
  val dateLocal: String? = null,
  @SerialName("metadata")
  val metadata: OSTBackgroundMetadata? = null,
  @SerialName("parameters")
  val params: Map<String, Float>? = emptyMap(),
)
