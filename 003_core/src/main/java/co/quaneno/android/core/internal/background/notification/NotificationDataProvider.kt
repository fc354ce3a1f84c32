package co.quaneno.android.core.internal.background.notification

/**
 * Interface for providing notification data to the background notification.
 */
interface NotificationDataProvider {
    /**
     * Get daily step count for the notification.
     * 
     * @return Result containing step count, or error
     */
    suspend fun getDailySteps(): Result<Int>
    
    /**
     * Get walk score for the notification.
     * 
     * @return Walk score value, or null if unavailable
     */
    suspend fun getWalkScore(): Float?
}
