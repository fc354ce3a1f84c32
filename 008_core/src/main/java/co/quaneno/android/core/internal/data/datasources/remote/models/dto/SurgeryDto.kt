/*
 * Carries one surgery record that kotlinx.serialization converts to and from JSON.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only surgery_type is required; missing side or surgery_date keys decode as null.
 */
@Serializable
data class SurgeryDto(
    @SerialName("surgery_type") val type: String,
    @SerialName("side") val side: String? = null,
    @SerialName("surgery_date") val date: String? = null
)
