/*
 * Runs one background sync pass each time the work is scheduled: it takes its logger and
 * repository from Koin, asks the repository to sync collected data, and maps the outcome to a
 * WorkManager result so that ordinary errors are retried and cancellation is not.
 */
package co.quaneno.android.core.internal.data.syncer

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import co.quaneno.android.core.internal.LogHandler
import co.quaneno.android.core.internal.data.repository.BgRepository
import java.util.concurrent.CancellationException
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Periodic background worker that starts syncing the samples collected and stored in the local DB.
 */
internal class SyncWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams), KoinComponent {

    /**
     * Both fields are resolved lazily through Koin on first use, so Koin must be started before
     * doWork runs.
     */
    private val logger: LogHandler by inject()
    private val bgRepository: BgRepository by inject()

    override suspend fun doWork(): Result {
        return try {
            logger.i(TAG, "Worker syncing background samples, this run id: $id")
            bgRepository.syncCollectedData()
            Result.success()
        } catch (e: Exception) {
            // Cancellation is also an Exception, so it must be checked here before the general
            // retry path.
            if (e is CancellationException) {
                logger.e(TAG, "Worker cancelled", e)
                Result.failure()
            } else {
                logger.e(TAG, "Worker failed syncing background samples", e)
                // Retry makes WorkManager rerun this attempt under the request's backoff criteria.
                Result.retry()
            }
        }
    }

    private companion object {
        private val TAG = SyncWorker::class.java.simpleName ?: "SyncWorker"
    }
}
