/*
 * Runs a background job that sends one keep-alive signal through KeepAliveManager, marking it as
 * coming from WORK_MANAGER. The logger and manager are injected lazily from Koin, which
 * OSTBaseWorker sets up before it calls safeDoWork. Cancellation is rethrown, and any other
 * exception is logged and becomes a retry or, after enough attempts, a failure.
 */
package co.quaneno.android.core.internal.data.syncer

import android.content.Context
import androidx.work.WorkerParameters
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.internal.utils.KeepAliveManager
import co.quaneno.android.core.internal.utils.KeepAliveOrigin
import java.util.concurrent.CancellationException
import org.koin.core.component.inject

class KeepAliveWorker(
    appContext: Context,
    workerParams: WorkerParameters,
) : OSTBaseWorker(appContext, workerParams) {
    private val logger: OSTLogHandler by inject()
    private val keepAliveManager: KeepAliveManager by inject()

    companion object {
        private val TAG = KeepAliveWorker::class.java.simpleName ?: "KeepAliveWorker"
    }

    override suspend fun safeDoWork(): Result =
        try {
            logger.d(TAG, "worker_started sending keep alive data")
            keepAliveManager.sendKeepAliveSignal(KeepAliveOrigin.WORK_MANAGER)

            Result.success().also {
                logger.i(TAG, "worker_success - $TAG")
            }
        } catch (e: Exception) {
            if (e is CancellationException) {
                logger.e(TAG, "worker_cancelled", e)
                // Cancellation is rethrown so it propagates to the caller
                throw e
            }

            logger.e(TAG, "worker_failed attempt $runAttemptCount", e)

            // runAttemptCount is 0 on the first run, so failed runs 0, 1 and 2 ask for a retry,
            // and the failed run with count 3 returns failure.
            if (runAttemptCount >= 3) {
                logger.e(TAG, "worker_retry_limit_reached", e)
                Result.failure()
            } else {
                Result.retry()
            }
        }
}
