package co.quaneno.android.core.monitoring.data.remote.requests

import kotlinx.serialization.Serializable

/**
 * One daily value; name is a [HealthDataType.value].
 */
@Serializable
data class HealthData(
    val date: String,
    val name: String,
    val value: Int
)
