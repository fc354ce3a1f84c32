/*
 * Request body that serializes a list of health readings under the key values.
 */
package co.quaneno.android.core.monitoring.data.remote.requests

import kotlinx.serialization.Serializable

@Serializable
data class DailyStepsBody(
    val values: List<HealthData>
)
