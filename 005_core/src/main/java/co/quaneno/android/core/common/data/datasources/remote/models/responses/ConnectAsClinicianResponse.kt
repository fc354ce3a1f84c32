/*
 * Carries a session token and its expiry time, both kept as raw strings decoded from JSON.
 */
package co.quaneno.android.core.common.data.datasources.remote.models.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding fails if either JSON key is missing.
 */
@Serializable
data class ConnectAsClinicianResponse(
    @SerialName("session_token") val sessionToken: String,
    @SerialName("session_expires_at") val sessionExpiresAt: String
)
