/*
 * Maps snake_case keys of a connect response body to properties for kotlinx.serialization.
 */
package co.quaneno.android.core.common.data.datasources.remote.models.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if agent_uuid or patient_uuid is missing, while any other absent key becomes
 * null.
 */
@Serializable
data class ConnectV2Response(
    @SerialName("api_token")
    val apiToken: String? = null,
    @SerialName("agent_uuid")
    val agentUuid: String,
    @SerialName("patient_uuid")
    val patientUuid: String,
    @SerialName("workspace_uuid")
    val workspaceUUid: String? = null,
    @SerialName("org_uuid")
    val orgUuid: String?= null,
)
