/*
 * Describes the analytics token reply decoded from JSON.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so a reply missing any key fails to decode.
 */
@Serializable
data class AnalyticsJwtResponse(
    val token: String,
    val expires: String,
    @SerialName("identity_pool_id") val identityPoolId: String,
    @SerialName("firehose_stream_name") val firehoseStreamName: String,
)
