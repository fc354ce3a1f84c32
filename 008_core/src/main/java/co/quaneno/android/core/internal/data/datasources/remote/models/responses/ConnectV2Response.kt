/*
 * Decodes a JSON object whose snake_case keys map to an API token plus agent and patient
 * identifiers.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only workspace and org keys may be absent; they default to null, while a missing required key
 * fails decoding.
 */
@Serializable
data class ConnectV2Response
(
    @SerialName("api_token")
    val apiToken: String,
    @SerialName("agent_uuid", )
    val agentUuid: String,
    @SerialName("patient_uuid")
    val patientUuid: String,
    @SerialName("workspace_uuid")
    val workspaceUUid: String? = null,
    @SerialName("org_uuid")
    val orgUuid: String? = null
)
