/*
 * Maps a JSON object's agent_uuid and patient_uuid keys to fields, leaving either null when its
 * key is absent.
 */
package co.quaneno.android.core.common.data.datasources.remote.models.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields are nullable, so an explicit JSON null also decodes without error.
 */
@Serializable
data class UpdateAgentResponse(
    @SerialName("agent_uuid") val agentUuid: String? = null,
    @SerialName("patient_uuid") val patientUuid: String? = null
)
