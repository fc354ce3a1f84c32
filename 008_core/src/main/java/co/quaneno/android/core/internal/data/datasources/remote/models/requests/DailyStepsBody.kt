/*
 * Serializable request body that carries a list of HealthData under the key values.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.requests

import kotlinx.serialization.Serializable

@Serializable
data class DailyStepsBody(
    val values: List<HealthData>
)
