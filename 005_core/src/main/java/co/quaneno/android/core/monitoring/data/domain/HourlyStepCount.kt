package co.quaneno.android.core.monitoring.data.domain

/**
 *
 * OST Hourly Step count data object
 * @param hour number of the hour in day
 * @param totalSteps steps walked for the given hour
 */
data class HourlyStepCount(
    val hour: String,
    val totalSteps: Int
)
