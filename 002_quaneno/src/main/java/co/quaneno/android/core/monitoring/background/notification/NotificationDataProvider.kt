package co.quaneno.android.core.monitoring.background.notification

/**
 * The figures the always-on notification shows.
 */
interface NotificationDataProvider {
    /** Today's step count, or the error that kept it from being read. */
    suspend fun getDailySteps(): Result<Int>

    /** The latest walk score, or null if none is available. */
    suspend fun getWalkScore(): Float?
}
