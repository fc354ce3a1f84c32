/*
 * Holds one measurement for JSON with kotlinx.serialization, where each property's SerialName sets
 * its wire key, so uuid travels as "id".
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.requests.stateless

import co.quaneno.android.core.motionLab.OSTMeasurementMetadata
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The nullable fields default to null, so input may omit them; whether they are written when null
 * depends on the Json instance used.
 */
@Serializable
data class SDKMeasurement(
	@SerialName("id") val uuid: String,
	@SerialName("error") val error: Int? = null,
	@SerialName("result_state") val resultState: Int? = null,
	@SerialName("timestamp_local") val timestampLocal: String,
	@SerialName("type") val type: String,
	@SerialName("metadata") val metadata: OSTMeasurementMetadata? = null,
	@SerialName("parameters") val params: Map<String, Float>? = null,
)
