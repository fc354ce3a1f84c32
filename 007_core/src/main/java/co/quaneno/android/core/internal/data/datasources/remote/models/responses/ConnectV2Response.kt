/*
 * Gson model of a connect response that returns an API token together with agent and patient
 * UUIDs.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.responses

import com.google.gson.annotations.SerializedName

data class ConnectV2Response(
    @SerializedName("api_token") val apiToken: String,
    @SerializedName("agent_uuid") val agentUuid: String,
    @SerializedName("patient_uuid") val patientUuid: String,
)
