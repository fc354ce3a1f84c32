/*
 * Runs one background sync of collected walk data through the injected BgRepository as a
 * WorkManager coroutine job and logs each run by its id. Success returns Result.success(),
 * cancellation ends the work with Result.failure(), and any other exception returns Result.retry()
 * so WorkManager schedules the run again.
 */
package co.quaneno.android.core.internal.data.syncer

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import co.quaneno.android.core.internal.analytics.LogHandler
import co.quaneno.android.core.internal.data.repository.BgRepository

import java.util.concurrent.CancellationException

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Provide work to do the background syncing of collected data
 */
internal class WalksSyncWorker(
    appContext: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams), KoinComponent {
    private val logger: LogHandler by inject()

    private val bgRepository: BgRepository by inject()

    override suspend fun doWork(): Result {
        // Kotlin's coroutine CancellationException is the java.util.concurrent type, so coroutine
        // cancellation lands in this catch and is sorted out by the branch below.
        return try {
            logger.i(TAG, "Worker syncing background samples, this run id: $id")
            bgRepository.syncCollectedData()
            Result.success()
        } catch (e: Exception) {
            if (e is CancellationException) {
                logger.e(TAG, "Worker cancelled", e)
                Result.failure()
            } else {
                logger.e(TAG, "Worker failed syncing background samples", e)
                Result.retry()
            }
        }
    }

    companion object {
        /**
         * Falls back to a fixed tag if the class name is null.
         */
        private val TAG = WalksSyncWorker::class.java.simpleName ?: "SyncWorker"
    }
}
