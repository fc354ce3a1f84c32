/*
 * Runs a background job that pulls step data into local storage, sends the stored steps to the
 * backend, then refreshes daily step totals, all through StepsManager with dependencies from Koin.
 * The three stages run in that order. A fetch or upload that throws ends the run early with a
 * retry until the attempt limit is reached, and after that the job reports failure.
 */
package co.quaneno.android.core.internal.data.syncer

import android.content.Context
import androidx.work.WorkerParameters
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.internal.data.datasources.local.LocalDataSource
import co.quaneno.android.core.internal.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.internal.data.repository.WalkingBoutsRepository
import co.quaneno.android.core.internal.monitoring.steps.StepsManager
import co.quaneno.android.core.internal.utils.PreferenceManager
import java.util.concurrent.CancellationException
import org.koin.core.component.inject

/**
 * Compared with runAttemptCount, which WorkManager starts at 0, so retries are requested on counts
 * 0 to 2 and failure is returned from count 3, allowing up to four runs.
 */
private const val MAX_ATTEMPTS = 3
private const val TAG = "StepsSyncWorker"

internal class StepsSyncWorker(appContext: Context, workerParams: WorkerParameters) :
    OSTBaseWorker(appContext, workerParams) {
    /**
     * Resolved lazily through Koin on first access, so nothing is looked up until safeDoWork runs.
     */
    private val localDataSource: LocalDataSource by inject()
    private val remoteDataSource: RemoteDataSource by inject()
    private val preferenceManager: PreferenceManager by inject()
    private val walkingBoutsRepository: WalkingBoutsRepository by inject()
    private val logger: OSTLogHandler by inject()

    override suspend fun safeDoWork(): Result {
        logger.d(TAG, "worker_started fetching steps data")

        // Fetch and store steps locally
        try {
            StepsManager.fetchAndStoreSteps(
                applicationContext,
                localDataSource,
                preferenceManager,
                logger
            )
        } catch (e: Exception) {
            // Rethrown so coroutine cancellation keeps propagating instead of being turned into a
            // retry.
            if (e is CancellationException) {
                logger.e(TAG, "worker_cancelled", e)
                throw e
            }

            logger.e(
                TAG,
                "worker_failed attempt $runAttemptCount", e
            )
            if (runAttemptCount >= MAX_ATTEMPTS) {
                logger.e(TAG, "worker_retry_limit_reached", e)
                return Result.failure()
            }
            return Result.retry()
        }

        // Send steps to backend
        val backendSyncSuccess: Boolean
        try {
            // A false return means the upload did not fully succeed without throwing, so the
            // daily-step update still runs before the result is chosen.
            backendSyncSuccess = StepsManager.syncStepsToBackend(
                localDataSource,
                remoteDataSource,
                preferenceManager,
                logger
            )
        } catch (e: Exception) {
            logger.e(
                TAG,
                "worker_failed StepsSyncWorker, attempt $runAttemptCount",
                e
            )
            if (runAttemptCount >= MAX_ATTEMPTS) {
                logger.e(TAG, "worker_retry_limit_reached", e)
                return Result.failure()
            }
            return Result.retry()
        }

        // Update daily steps for local calculations
        StepsManager.updateDailySteps(
            walkingBoutsRepository,
            remoteDataSource,
            preferenceManager,
            logger
        )

        // Daily steps have already been updated whichever way the upload went; only the upload
        // outcome decides success, failure or retry.
        val res: Result
        if (backendSyncSuccess) {
            res = Result.success()
            logger.i(TAG, "worker_success - StepsSyncWorker")
        } else if (runAttemptCount >= MAX_ATTEMPTS) {
            logger.w(TAG, "worker_retry_limit_reached")
            res = Result.failure()
        } else {
            logger.w(TAG, "worker_failed partial failure")
            res = Result.retry()
        }

        return res
    }
}
