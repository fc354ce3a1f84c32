/*
 * Pulls analysed samples through the repository in the background and maps the outcome to a
 * WorkManager result: success, retry while attempts remain, or failure. Cancellation is logged and
 * rethrown, not turned into a result.
 */
package co.quaneno.android.core.internal.data.syncer

import android.content.Context
import androidx.work.WorkerParameters
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.internal.data.repository.BgRepository
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent
import java.util.concurrent.CancellationException
import org.koin.core.component.inject

/**
 * Worker for pulling analysed samples through the [BgRepository].
 *
 * Retries on failure until the third run attempt, then gives up.
 */
class AnalysedSamplesWorker(appContext: Context, workerParams: WorkerParameters) :
    OSTBaseWorker(appContext, workerParams), OSTCoreKoinComponent {

    /**
     * Koin resolves both dependencies lazily, on their first use inside safeDoWork.
     */
    private val logger: OSTLogHandler by inject()
    private val bgRepository: BgRepository by inject()

    companion object {
        val TAG: String = AnalysedSamplesWorker::class.java.simpleName ?: "AnalysedSamplesWorker"
    }

    override suspend fun safeDoWork(): Result {
        return try {
            logger.i(TAG, "Worker pulling analysed samples")
            bgRepository.getAnalyzedResults()
            logger.i(TAG, "worker_success - $TAG")
            Result.success()
        } catch (e: Exception) {
            // Rethrowing lets coroutine cancellation propagate; returning a result here would
            // schedule a retry for work that was stopped.
            if (e is CancellationException) {
                logger.e(TAG, "worker_cancelled", e)
                throw e
            }
            logger.e(TAG, "worker_failed attempt $runAttemptCount", e)
            // runAttemptCount is 0 on the first run, so counts 0, 1 and 2 return retry and count 3
            // returns failure, allowing four runs at most.
            if (runAttemptCount >= 3) {
                logger.e(TAG, "worker_retry_limit_reached", e)
                Result.failure()
            } else {
                Result.retry()
            }
        }
    }
}
