/*
 * Sends a heartbeat marked as coming from WorkManager and then refreshes feature data, but only
 * for an authenticated user. Errors become WorkManager results: cancellation is rethrown, and
 * other failures retry until the attempt count reaches three.
 */
package co.quaneno.android.core.monitoring.syncer

import android.content.Context
import androidx.work.WorkerParameters
import co.quaneno.android.core.common.BaseWorker
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.monitoring.heartbeat.HeartbeatManager
import co.quaneno.android.core.monitoring.heartbeat.HeartbeatOrigin
import co.quaneno.android.core.platform.auth.AuthRepository
import co.quaneno.android.core.platform.features.FeaturesRepository
import java.util.concurrent.CancellationException
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class HeartbeatWorker(appContext: Context, workerParams: WorkerParameters) :
    BaseWorker(appContext, workerParams), KoinComponent {
    private val logger: OSTLogHandler by inject()
    private val authRepository: AuthRepository by inject()
    private val heartbeatManager: HeartbeatManager by inject()
    private val featuresRepository: FeaturesRepository by inject()

    override suspend fun safeDoWork(): Result {
        // Returning success rather than retry keeps WorkManager from rescheduling this run while
        // the user is signed out.
        if (!authRepository.isAuthenticated()) {
            logger.w(TAG, "NOT_AUTHENTICATED_SKIPPING_WORK")
            return Result.success()
        }
        return try {
            logger.i(TAG, "worker started: heartbeat and features sync")
            // If the heartbeat throws, the feature fetch is skipped, and a retry repeats both
            // calls.
            heartbeatManager.sendHeartbeat(HeartbeatOrigin.WORK_MANAGER)
            featuresRepository.fetch()
            Result.success()
        } catch (e: Exception) {
            // Coroutine cancellation uses this exception type, so rethrowing it lets the job stop
            // without counting as a failed attempt.
            if (e is CancellationException) {
                logger.e(TAG, "worker_cancelled", e)
                throw e
            }
            logger.e(TAG, "worker_failed attempt $runAttemptCount", e)
            // Give up after three attempts, otherwise let WorkManager retry
            if (runAttemptCount >= 3) {
                logger.e(TAG, "worker_retry_limit_reached", e)
                Result.failure()
            } else {
                Result.retry()
            }
        }
    }

    companion object {
        private val TAG = HeartbeatWorker::class.simpleName ?: "HeartbeatWorker"
    }
}
