/*
 * Implements Insights by passing insight requests to the motion repository with logging, and by
 * lazily building one shared motion data service. Double-checked locking creates that service at
 * most once per instance: a volatile field gives a lock-free read once it is set, and a mutex
 * makes concurrent first callers wait for a single initialization.
 */
package co.quaneno.android.core.insights.internal

import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.insights.Insights
import co.quaneno.android.core.insights.OSTInsights
import co.quaneno.android.core.insights.OSTMotionDataService
import co.quaneno.android.core.insights.data.repository.MotionIntelligenceRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class InsightsImpl(
    val motionRepo: MotionIntelligenceRepository,
    val logger: OSTLogHandler,
    val networkScope: CoroutineScope
) : Insights {

    private val TAG = "InsightsImpl"

    @Volatile
    private var motionDataService: OSTMotionDataService? = null
    private val motionServiceMutex = Mutex()

    override suspend fun getMotionDataService(): OSTMotionDataService {
        return createOrReturnMotionDataService()
    }

    override suspend fun getMeasurementInsights(
        uuid: String
    ): OSTResult<OSTInsights> = motionRepo.getMeasurementInsights(uuid).also {
        // Logging happens as a side effect inside also, so the repository result is returned
        // unchanged on success and on error.
        when (it) {
            is OSTResult.Success -> logger.i(TAG, "getMeasurementInsights", mapOf("uuid" to uuid))
            is OSTResult.Error -> logger.w(TAG, "failed_to_load_insights: ${it.message}", mapOf(
                    "perception_uuid" to uuid,
                    "error_code" to it.error.name
                )
            )
        }
    }

    private suspend fun createOrReturnMotionDataService(): OSTMotionDataService {
        // Fast path without lock
        motionDataService?.let { return it }

        return motionServiceMutex.withLock {
            motionDataService?.let {
                return@withLock it
            }

            MotionDataServiceImpl(
                motionRepo = motionRepo,
                logger = logger,
                networkScope = networkScope
            ).apply {
                initialize()
                // The field is set only after initialize returns, so the lock-free read never sees
                // an unfinished service; if initialize throws, the field stays null and the next
                // call tries again.
                motionDataService = this
            }
        }
    }
}
