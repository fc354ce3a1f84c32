/*
 * Runs one background pass that tries to resume monitoring, sends a heartbeat tagged as coming
 * from WorkManager, then fetches features. Its collaborators are injected lazily through Koin, so
 * each is resolved on first use. A failed resume is only logged. Cancellation is logged and
 * rethrown, and any other error is logged and becomes a retry or failure result based on the
 * attempt count.
 */
package co.quaneno.android.core.monitoring.syncer

import android.content.Context
import android.util.Log
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import co.quaneno.android.core.common.BaseWorker
import co.quaneno.android.core.common.analytics.SdkEvent
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.monitoring.background.BackgroundOrchestrator
import co.quaneno.android.core.monitoring.heartbeat.HeartbeatManager
import co.quaneno.android.core.monitoring.heartbeat.HeartbeatOrigin
import co.quaneno.android.core.platform.features.FeaturesRepository
import java.util.concurrent.CancellationException
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Worker class for sending periodic heartbeat signals and fetching features.
 */
class HeartbeatWorker(appContext: Context, workerParams: WorkerParameters) :
    BaseWorker(appContext, workerParams), KoinComponent {

    private val logger: OSTLogHandler by inject()
    private val heartbeatManager: HeartbeatManager by inject()
    private val featuresRepository: FeaturesRepository by inject()
    private val backgroundOrchestrator: BackgroundOrchestrator by inject()

    companion object {
        // Falls back to a literal name when simpleName is null, so the tag is never null.
        private val TAG: String = HeartbeatWorker::class.simpleName ?: "HeartbeatWorker"
    }


    override suspend fun safeDoWork(): ListenableWorker.Result {
        return try {
            logger.event(
                SdkEvent.WORKER_STARTED,
                TAG,
                extras = mapOf("work" to "heartbeat and features sync")
            )

            // Try to resume monitoring if it is eligible
            try {
                // Wrapped separately so a resume error does not skip the heartbeat and features
                // fetch below.
                backgroundOrchestrator.resumeMonitoringIfEligible()
            } catch (e: Exception) {
                // Don't let the worker fail if resume fails - just log and continue
                logger.w(TAG, "resumeMonitoringIfEligible failed: ${e.message}")
            }

            // Send heartbeat, then fetch features
            heartbeatManager.sendHeartbeat(HeartbeatOrigin.WORK_MANAGER)
            // Runs only if sendHeartbeat returns normally; a heartbeat exception skips the fetch
            // and goes to the outer catch.
            featuresRepository.fetch()

            ListenableWorker.Result.success()
        } catch (e: Exception) {
            // Rethrown instead of being turned into a Result, so cancellation keeps propagating to
            // the caller.
            if (e is CancellationException) {
                logger.event(SdkEvent.WORKER_CANCELLED, TAG, Log.ERROR, throwable = e)
                throw e
            }

            logger.event(
                SdkEvent.WORKER_FAILED,
                TAG,
                Log.ERROR,
                throwable = e,
                extras = mapOf("attempt" to runAttemptCount)
            )

            // runAttemptCount starts at 0, so runs 0, 1 and 2 return retry, and the fourth run
            // (count 3) returns failure.
            if (runAttemptCount >= 3) {
                logger.event(SdkEvent.WORKER_RETRY_LIMIT_REACHED, TAG, Log.ERROR, throwable = e)
                ListenableWorker.Result.failure()
            } else {
                ListenableWorker.Result.retry()
            }
        }
    }
}
