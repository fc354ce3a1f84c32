/*
 * Holds the JSON body for a connect call, with Gson mapping each property to its annotated
 * snake_case key.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.requests

import com.google.gson.annotations.SerializedName

/**
 * deviceId and identityVerification are nullable vars, so they can be set after construction.
 */
data class ConnectV2Request(
    @SerializedName("org_uuid")
    val orgUuid: String,
    @SerializedName("api_key")
    val apiKey: String,
    @SerializedName("distinct_id")
    val distinctId: String,
    @SerializedName("device_id")
    var deviceId: String?,
    @SerializedName("identity_verification_hmac_hexdigest")
    var identityVerification: String?,
)
