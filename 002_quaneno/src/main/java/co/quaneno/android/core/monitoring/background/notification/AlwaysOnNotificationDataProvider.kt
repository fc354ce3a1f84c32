package co.quaneno.android.core.monitoring.background.notification

import android.content.Context
import android.util.Log
import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.common.utils.CorePreferences
import co.quaneno.android.core.monitoring.OSTDailySummariesQuery
import co.quaneno.android.core.monitoring.OSTMonitoringImpl
import co.quaneno.android.core.monitoring.background.BgRepository
import co.quaneno.android.core.monitoring.steps.WalkingBoutsRepository
import kotlin.Result

/**
 * Default implementation that wires WalkingBoutsRepository.
 *
 * - getDailySteps(): delegates to WalkingBoutsRepository.
 * - getWalkScore(): fetches daily summaries and caches WALKING_WALK_SCORE for up to 1 h.
 */
class AlwaysOnNotificationDataProvider(
    private val walkingBoutsRepository: WalkingBoutsRepository,
    private val bgRepository: BgRepository,
    private val context: Context,
    private val preferenceManager: CorePreferences
) : NotificationDataProvider {

    // cache + TTL
    private var cachedWalkScore: Float? = null
    private var walkScoreCacheTime: Long = 0L
    private val WALK_SCORE_CACHE_TTL_MS = 3_600_000L // 1 hour

    override suspend fun getDailySteps(): Result<Int> =
        walkingBoutsRepository.fetchTodaysTotalSteps(context)

    override suspend fun getWalkScore(): Float? {
        val now = System.currentTimeMillis()

        // 1) Return cache if still fresh
        if (cachedWalkScore != null && (now - walkScoreCacheTime) < WALK_SCORE_CACHE_TTL_MS) {
            return cachedWalkScore
        }

        // 2) Fetch daily summaries and read OSTParamName.WALKING_WALK_SCORE from the first one that has it
        val score: Float? = try {
            val items = OSTMonitoringImpl.getDailySummariesStatic(
                bgRepository,
                OSTDailySummariesQuery() // defaults
            )
            // Skips summaries with no walk score entry or a null one, taking the first match in
            // the order returned.
            val first = items.firstOrNull { it.parameters.getOrDefault(OSTParamName.WALKING_WALK_SCORE, null) != null }
            first?.parameters?.getOrDefault(OSTParamName.WALKING_WALK_SCORE, null)
        } catch (e: Exception) {
            Log.w(TAG, "Failed to fetch walk score: ${e.message}")
            null
        }

        // 3) Update cache and persist if we got a value
        cachedWalkScore = score
        // A null result is stamped too, but the freshness check also needs a non-null score, so
        // the next call fetches again.
        walkScoreCacheTime = now

        // Only a real score is persisted, so a failed or empty fetch leaves the last stored one in
        // place.
        if (score != null) {
            preferenceManager.notificationWalkScore = score
            preferenceManager.notificationWalkScoreTimestamp = now
        }

        return score
    }

    // Prefills the cache from the persisted walk score if it is younger than seven days
    fun loadPersistedWalkScore() {
        val persistedScore = preferenceManager.notificationWalkScore
        val persistedTimestamp = preferenceManager.notificationWalkScoreTimestamp

        if (persistedScore != null && persistedTimestamp > 0L) {
            val age = System.currentTimeMillis() - persistedTimestamp
            // 7 × 24 × 3,600,000 ms.
            val sevenDaysMs = 604_800_000L
            if (age < sevenDaysMs) {
                cachedWalkScore = persistedScore
                // Keeping the stored time means the 1 h TTL runs from when the score was saved:
                // one saved 40 min ago is served for 20 more min.
                walkScoreCacheTime = persistedTimestamp
            }
        }
    }

    companion object {
        private const val TAG = "AlwaysOnNotificationDataProvider"
    }
}
