package co.quaneno.android.core.internal.data.domain

/**
 * 일별 걸음 수를 담는 data class
 */
data class DailyStepCount(
    val day: String,
    val totalSteps: Int
)
