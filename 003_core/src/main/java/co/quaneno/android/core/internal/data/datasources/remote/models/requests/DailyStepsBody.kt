/*
 * Serializable body whose JSON holds a single values list of HealthData.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.requests

import kotlinx.serialization.Serializable

@Serializable
internal data class DailyStepsBody(
    val values: List<HealthData>,
)
