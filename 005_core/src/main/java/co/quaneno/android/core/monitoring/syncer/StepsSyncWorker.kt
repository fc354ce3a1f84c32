/*
 * Runs as a background WorkManager job that pulls step data into local storage, then pushes
 * walking bouts and daily step totals, but only for an authenticated user. Only the bouts result
 * decides success; a false result or any exception goes through retryOrFail, which limits retries
 * by runAttemptCount.
 */
package co.quaneno.android.core.monitoring.syncer

import android.content.Context
import androidx.work.WorkerParameters
import co.quaneno.android.core.common.BaseWorker
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.monitoring.steps.WalkingBoutsRepository
import co.quaneno.android.core.platform.auth.AuthRepository
import java.util.concurrent.CancellationException
import org.koin.core.component.inject

private const val TAG = "StepsSyncWorker"

class StepsSyncWorker(
    appContext: Context,
    workerParams: WorkerParameters,
) : BaseWorker(appContext, workerParams) {
    private val walkingBoutsRepository by inject<WalkingBoutsRepository>()
    private val logger by inject<OSTLogHandler>()
    private val authRepository by inject<AuthRepository>()

    override suspend fun safeDoWork(): Result {
        // Returning success here ends the run without scheduling a retry.
        if (!authRepository.isAuthenticated()) {
            logger.w(TAG, "NOT_AUTHENTICATED_SKIPPING_WORK")
            return Result.success()
        }

        logger.i(TAG, "worker started: sync steps data")
        return try {
            walkingBoutsRepository.fetchAndStoreSteps(applicationContext)
            val boutsSynced = walkingBoutsRepository.syncWalkingBouts()
            // This runs whatever the bouts result was, and it does not change the outcome.
            walkingBoutsRepository.syncDailySteps()

            if (boutsSynced) {
                Result.success()
            } else {
                retryOrFail("partial failure: bouts sync returned false")
            }
        } catch (e: CancellationException) {
            logger.e(TAG, "worker_cancelled", e)
            throw e
        } catch (e: Exception) {
            logger.e(TAG, "worker_failed attempt $runAttemptCount", e)
            retryOrFail(e.message)
        }
    }

    private fun retryOrFail(reason: String?): Result =
        if (runAttemptCount >= 3) {
            logger.w(TAG, "worker_retry_limit_reached $reason")
            Result.failure()
        } else {
            logger.w(TAG, "worker_failed $reason, will retry")
            Result.retry()
        }
}
