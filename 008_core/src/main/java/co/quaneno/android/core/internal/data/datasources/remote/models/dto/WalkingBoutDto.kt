/*
 * Carries one walking bout, serialized to and from JSON.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All three keys are required; duration maps to the duration_ms key.
 */
@Serializable
data class WalkingBoutDto(
    val steps: Int,
    val start: String,
    @SerialName("duration_ms") val duration: Long
)
