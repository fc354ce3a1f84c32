/*
 * Supplies insights for a sample by passing the repository result through unchanged. Failures are
 * logged with the sample id, the error class name and the service type. Norms, metadata and
 * scoring come from MotionDataServiceImpl.
 */
package co.quaneno.android.core.internal.motion

import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.models.OSTInsights
import co.quaneno.android.core.external.models.OSTResult
import co.quaneno.android.core.internal.data.repository.MotionRepository
import co.quaneno.android.core.internal.utils.PreferenceManager

import kotlinx.coroutines.CoroutineScope

/**
 * Stateful implementation of MotionDataService that loads insights from the repository.
 * Reuses shared functionality from MotionDataServiceImpl.
 */
internal class StatefulMotionDataService(
    motionRepository: MotionRepository,
    logger: OSTLogHandler,
    preferenceManager: PreferenceManager,
    networkScope: CoroutineScope,
) : MotionDataServiceImpl(motionRepository, preferenceManager, networkScope, logger) {

    override val TAG: String = StatefulMotionDataService::class.java.simpleName ?: "StatefulMotionDataService"

    override suspend fun getInsights(uuid: String): OSTResult<OSTInsights> {
        return when (val result = motionRepository.getInsights(uuid)) {
            is OSTResult.Success -> result
            is OSTResult.Error -> {
                // The event name, the exception and a map of context go to the logger, and the
                // same Error value is then returned to the caller.
                logger.e(
                    TAG, "failed_to_load_insights", result.exception, mapOf(
                        "sampleUuid" to uuid, "error_type" to result.exception::class.java.simpleName, "service_type" to "stateful"
                    )
                )
                result // Return the error directly
            }
        }
    }
}
