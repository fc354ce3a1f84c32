/*
 * Holds the connect request body as a serializable data class, with each property written under
 * the snake_case JSON key given by its SerialName.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.requests

import androidx.annotation.Keep
import co.quaneno.android.core.internal.serialization.MetadataMapSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Map<String, Any> has no built-in serializer, so analyticsProps uses MetadataMapSerializer and
 * defaults to an empty map. The nullable var fields can be reassigned after construction.
 */
@Serializable
@Keep
data class ConnectV2Request(
    @SerialName("org_uuid")
    val orgUuid: String,
    @SerialName("api_key")
    val apiKey: String,
    @SerialName("distinct_id")
    val distinctId: String,
    @SerialName("device_id")
    var deviceId: String?,
    @SerialName("identity_verification_hmac_hexdigest")
    var identityVerification: String?,
    @SerialName("analytics_props")
    @Serializable(MetadataMapSerializer::class)
    var analyticsProps: Map<String, Any> = mapOf(),
)
