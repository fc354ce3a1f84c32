package co.quaneno.android.core.common.data.datasources.remote.models.requests

import androidx.annotation.Keep
import co.quaneno.android.core.common.serialization.MetadataMapSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/*
 {
  "api_key": "client_token_placeholder",
  "distinct_id": "42",
  "analytics_props": {
    "property1": "value1",
    "property2": "value2"
  },
  "identity_verification_hmac_hexdigest": "string"
 }
 */

@Serializable
@Keep
data class ConnectV2Request(
    @SerialName("api_key") val clientToken: String,
    @SerialName("distinct_id") val distinctId: String,
    @SerialName("device_id") var deviceId: String?,
    @SerialName("identity_verification_hmac_hexdigest") var identityVerification: String?,
    @SerialName("analytics_props") @Serializable(with = MetadataMapSerializer::class) var analyticsProps: Map<String, Any?> = mapOf()
)
