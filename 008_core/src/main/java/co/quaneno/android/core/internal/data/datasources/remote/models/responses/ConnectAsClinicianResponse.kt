/*
 * Decodes a session token and its expiry time, both kept as raw strings; neither has a default, so
 * a body missing either key fails to decode.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ConnectAsClinicianResponse(
    @SerialName("session_token")
    val apiToken: String,
    @SerialName("session_expires_at")
    val tokenExpiresAt: String
)
