/*
 * Serializable model whose units and parts both default to null when the key is missing.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.dto

import kotlinx.serialization.Serializable

@Serializable
data class DiscreteColors(
    val units: String? = null,
    val parts: List<Part>? = null
)
