package co.quaneno.android.core.monitoring.data.domain

/**
 *
 * OST Daily Step count data object
 * @param day the day of the steps
 * @param totalSteps the number of steps walked for the given day
 */
data class DailyStepCount(
  val day: String,
  val totalSteps: Int
)
