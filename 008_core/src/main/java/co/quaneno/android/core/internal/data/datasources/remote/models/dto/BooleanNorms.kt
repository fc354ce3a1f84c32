/*
 * Serializable norm data with a required green_system string plus optional unit, above/below
 * thresholds and inside/outside value lists.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails when "green_system" is absent, since it has no default; the other keys fall back
 * to null, and list entries may be null.
 */
@Serializable
data class BooleanNorms(
    val unit: String? = null,
    @SerialName("green_system") val greenSystem: String,
    val above: Float? = null,
    val below: Float? = null,
    val inside: List<Float?>? = null,
    val outside: List<Float?>? = null,
)
