/*
 * Error payload with a numeric code and message, serializable with kotlinx.serialization, where a
 * missing details field decodes as null.
 */
package co.quaneno.android.core.motionLab

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ServerError(
    @SerialName("code")
    val code: Int,
    @SerialName("message")
    val message: String,
    @SerialName("details")
    val details: String? = null,
)
