/*
 * Runs the shared SDK operations. sync refreshes features, then runs every registered
 * SyncSubscriber concurrently in sdkScope and reduces their results to one OSTResult. flush runs
 * one ingest upload cycle. The user-info calls pass through to the auth repository and convert its
 * results with toOstResult. Subscribers must be registered before sync for them to take part.
 */
package co.quaneno.android.core

import android.util.Log
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.common.utils.getMessageOrClassName
import co.quaneno.android.core.platform.analytics.AnalyticsService
import co.quaneno.android.core.platform.auth.AuthRepository
import co.quaneno.android.core.platform.features.FeaturesRepository
import co.quaneno.kmp.ingest.IngestPipeline
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

internal class OneStepShared(
    analyticsService: AnalyticsService,
    private val preferenceManager: PreferenceManager,
    private val ingestPipeline: IngestPipeline,
    private val featuresRepository: FeaturesRepository,
    private val authRepository: AuthRepository,
    private val sdkScope: CoroutineScope,
    private val logger: OSTLogHandler,
) {
    companion object {
        private const val TAG = "OneStepCore"
    }

    val events: Flow<OSTEvent> = analyticsService.analyticsEvents

    /**
     * Keyed by class, so registering a second subscriber for the same class replaces the first.
     * Iteration follows insertion order.
     */
    private val syncSubscribers = mutableMapOf<KClass<*>, SyncSubscriber>()

    fun registerSyncSubscriber(kclass: KClass<*>, subscriber: SyncSubscriber) {
        syncSubscribers[kclass] = subscriber
    }

    fun clearSyncSubscribers() {
        syncSubscribers.clear()
    }

    suspend fun sync(): OSTResult<Unit> {
        return try {
            logger.d(TAG, "sync: ${syncSubscribers.size} subscribers [${syncSubscribers.keys.joinToString { it.simpleName ?: "?" }}]")

            featuresRepository.fetch()

            // The jobs belong to sdkScope, not the caller, so cancelling the caller does not
            // cancel them automatically.
            val jobs = syncSubscribers.map { (_, client) ->
                sdkScope.async { client.sync() }
            }
            val result = try {
                jobs.awaitAll()
            } catch (e: CancellationException) {
                // Cancels the jobs only when the caller itself was cancelled. A cancelled job with
                // the caller still active just rethrows.
                if (!currentCoroutineContext().isActive) jobs.forEach { it.cancel() }
                throw e
            }

            // If any fail, return first failure; otherwise success
            result.firstOrNull { it is OSTResult.Error } ?: Unit.asSuccess()
        } catch (e: Exception) {
            // Rethrows if the caller was cancelled, so cancellation is not reported as an Unknown
            // error. Other exceptions, including a job's cancellation, become an error result.
            currentCoroutineContext().ensureActive()
            logger.e(TAG, "Sync failed", e)
            OSTError.Type.Unknown.asErrorResult("Sync failed: ${e.getMessageOrClassName()}")
        }
    }

    suspend fun flush(remoteTroubleshooting: Boolean?): OSTResult<Unit> {
        // A null argument falls back to the cached mode, and a cached null counts as false.
        val effective = remoteTroubleshooting
            ?: (preferenceManager.cachedTroubleshootingMode == true)

        Log.i(TAG, "flush remoteTroubleshooting=$effective")
        val result = ingestPipeline.runUploadCycle(effective)
        return result.fold(
            onSuccess = { Unit.asSuccess() },
            onFailure = { OSTError.Type.Unknown.asErrorResult(it.getMessageOrClassName()) },
        )
    }

    suspend fun getUserAttributes(patientId: OSTPatientId): OSTResult<OSTUserAttributes> {
        logger.i(TAG, "getUserAttributes")
        return authRepository.getUserInfo(patientId).toOstResult()
    }

    suspend fun updateCustomMetadata(
        patientId: OSTPatientId,
        metadata: Map<String, Any>,
    ): OSTResult<Map<String, Any?>> {
        logger.i(TAG, "updateCustomMetadata (${metadata.size} entries)")
        return authRepository.updateCustomMetadata(patientId, metadata).toOstResult()
    }
}
