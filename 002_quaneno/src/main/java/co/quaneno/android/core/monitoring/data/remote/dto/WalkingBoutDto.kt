package co.quaneno.android.core.monitoring.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One walking bout as sent to the pedometer endpoint; start is an ISO-8601 time.
 */
@Serializable
data class WalkingBoutDto(
    val steps: Int,
    val start: String,
    @SerialName("duration_ms") val duration: Long
)
