/*
 * Runs one background sync for WorkManager: asks the Koin-provided BgRepository to sync collected
 * data, then maps the outcome to success, to retry on ordinary errors, or to failure on
 * cancellation.
 */
package co.quaneno.android.core.internal.data.syncer

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import co.quaneno.android.core.internal.LogHandler
import co.quaneno.android.core.internal.data.repository.BgRepository
import java.util.concurrent.CancellationException
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class WalksSyncWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams), KoinComponent {

    companion object {
        private val TAG: String = WalksSyncWorker::class.java.simpleName ?: "SyncWorker"
    }
    /**
     * Resolved lazily by Koin on first use inside doWork, so Koin must be started before the
     * worker runs.
     */
    private val logger: LogHandler by inject()
    private val bgRepository: BgRepository by inject()

    override suspend fun doWork(): ListenableWorker.Result {
        try {
            logger.i(TAG, "Worker syncing background samples, this run id: $id")
            bgRepository.syncCollectedData()
            return ListenableWorker.Result.success()
        } catch (e: Exception) {
            // A cancelled run ends as failure, so WorkManager does not reschedule it as it would
            // for other exceptions.
            if (e is CancellationException) {
                logger.e(TAG, "Worker cancelled", e)
                return ListenableWorker.Result.failure()
            }

            logger.e(TAG, "Worker failed syncing background samples", e)
            // Retry makes WorkManager run the job again under its backoff policy.
            return ListenableWorker.Result.retry()
        }
    }
}
