package co.quaneno.android.core.internal.background.notification

import co.quaneno.android.core.external.OneStep
import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.internal.background.stepsObserver.StepsObserver
import co.quaneno.android.core.internal.utils.CorePreferences
import co.quaneno.android.core.internal.utils.retryUntilTrue

/**
 * Notification data provider for background foreground service.
 * 
 * Dependencies:
 * - StepsObserver: Get observer-accumulated daily steps
 * 
 * Note: Walk score is cached in memory and only fetched from the SDK
 * when the cache has expired.
 */
internal class BackgroundNotificationDataProvider(
    private val stepsObserver: StepsObserver,
    private val preferenceManager: CorePreferences
) : NotificationDataProvider {
    
    // Walk score caching with timestamp
    private var cachedWalkScore: Float? = null
    private var walkScoreCacheTime: Long = 0L
    private val walkScoreCacheTtlMs = 60 * 60 * 1000L // 1 hour
    
    /**
     * Get daily steps from StepsObserver's aggregation logic.
     */
    override suspend fun getDailySteps(): Result<Int> {
        return stepsObserver.getAggregatedDailySteps()
    }
    
    /**
     * Get walk score from SDK with caching (1 hour TTL) and persistence in preferences.
     * Only fetches from SDK when cache is expired.
     */
    override suspend fun getWalkScore(): Float? {
        val now = System.currentTimeMillis()
        
        // Check if cache is still valid
        val cached = cachedWalkScore
        // A null score never counts as cached, so an unavailable score is fetched again on every
        // call instead of being held for the TTL. A score cached at 10:00 is returned until
        // 10:59:59 and refetched from 11:00.
        if (cached != null && now - walkScoreCacheTime < walkScoreCacheTtlMs) {
            return cached
        }
        
        // If retryUntilTrue returns false, no fetch is tried and the score is null.
        val score = if (retryUntilTrue { OneStep.isInitialized() }) {
            try {
                // Find the first background measurement that carries a walk score
                val measurements = OneStep.dailyBackgroundMeasurements()
                val walkScoreMeasurement = measurements.firstOrNull { 
                    it.parameters[OSTParamName.WALKING_WALK_SCORE] != null 
                }
                // A value that is present but not a Float gives null, the same as a missing
                // parameter.
                walkScoreMeasurement?.parameters?.get(OSTParamName.WALKING_WALK_SCORE) as? Float
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }
        
        // Update cache in memory
        cachedWalkScore = score
        walkScoreCacheTime = now
        
        // Persist to preferences
        if (score != null) {
            preferenceManager.notificationWalkScore = score
            preferenceManager.notificationWalkScoreTimestamp = now
        }
        
        return score
    }
    
    /**
     * Load persisted walk score from preferences into the in-memory cache.
     */
    fun loadPersistedWalkScore() {
        val persistedScore = preferenceManager.notificationWalkScore
        val persistedTimestamp = preferenceManager.notificationWalkScoreTimestamp
        
        // A timestamp of zero or less is treated as never stored.
        if (persistedScore != null && persistedTimestamp > 0) {
            val age = System.currentTimeMillis() - persistedTimestamp
            val walkScoreCacheMaxAgeMs = 7 * 24 * 60 * 60 * 1000L // 7 days
            
            // Only restore if not too old (within 7 days)
            if (age < walkScoreCacheMaxAgeMs) {
                cachedWalkScore = persistedScore
                // Keeping the stored timestamp, rather than the load time, serves a restored score
                // only for what is left of its one-hour TTL. A score stored 20 minutes ago is
                // served for 40 more minutes. A two-day-old score passes the 7-day check but is
                // refetched on the first getWalkScore call.
                walkScoreCacheTime = persistedTimestamp
            }
        }
    }
}
