/*
 * Serializable request record holding one named integer health value for a date.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.requests

import kotlinx.serialization.Serializable

@Serializable
data class HealthData(
    val date: String,
    val name: String,
    val value: Int
)
