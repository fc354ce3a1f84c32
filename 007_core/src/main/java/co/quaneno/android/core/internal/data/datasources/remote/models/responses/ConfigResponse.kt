/*
 * Gson model of a configuration response that carries identifiers and display names for an agent,
 * a patient, a workspace and an organization.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.responses

import com.google.gson.annotations.SerializedName

/**
 * Gson matches fields by their SerializedName keys, so Kotlin names such as workspaceUUid can be
 * renamed without changing the JSON format.
 */
data class ConfigResponse(
    @SerializedName("primary_agent_uuid") val primaryAgentUuid: String,
    @SerializedName("patient_uuid") val patientUuid: String,
    @SerializedName("workspace_uuid") val workspaceUUid: String,
    @SerializedName("workspace_display_name") val workSpaceDisplayName: String,
    @SerializedName("org_uuid") val orgUuid: String,
    @SerializedName("org_display_name") val orgDisplayName: String,
)
