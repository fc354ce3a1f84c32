/*
 * Serializable request body that wraps a NoRetentionDataRequest payload, under the key data,
 * alongside a string identifier.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.requests.stateless

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The uuid property is serialized under the key id.
 */
@Serializable
internal data class StatelessInsightsRequest(
    @SerialName("id")
    val uuid: String,
    @SerialName("data")
    val data: NoRetentionDataRequest
)
