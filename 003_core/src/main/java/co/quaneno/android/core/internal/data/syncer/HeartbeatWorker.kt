/*
 * Runs as a background WorkManager job that sends a heartbeat tagged with the work-manager origin,
 * then fetches and stores an analytics JWT when no usable token is stored. A failed JWT fetch is
 * only logged, and the job still succeeds. An exception from these calls leads to a retry, or to
 * failure once the attempt count reaches three, while cancellation is rethrown.
 */
package co.quaneno.android.core.internal.data.syncer

import android.content.Context

import androidx.work.WorkerParameters

import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.internal.data.repository.AnalyticsCredentialsRepository
import co.quaneno.android.core.internal.utils.HeartbeatManager
import co.quaneno.android.core.internal.utils.HeartbeatOrigin

import java.util.concurrent.CancellationException

import org.koin.core.component.inject

internal class HeartbeatWorker(appContext: Context, workerParams: WorkerParameters) : OSTBaseWorker(appContext, workerParams) {

    private val logger: OSTLogHandler by inject()
    private val heartbeatManager: HeartbeatManager by inject()
    private val analyticsCredentialsRepository: AnalyticsCredentialsRepository by inject()

    override suspend fun safeDoWork(): Result {

        return try {
            logger.d(TAG, "worker_started sending heartbeat data")

            heartbeatManager.sendHeartbeat(HeartbeatOrigin.WORK_MANAGER)
            
            // Check if we have valid analytics credentials
            val credentials = analyticsCredentialsRepository.getCredentials()
            // True when the credentials are null or their token is null or empty.
            if (credentials?.token.isNullOrEmpty()) {
                logger.d(TAG, "No analytics credentials found, attempting to fetch")
                when (val result = analyticsCredentialsRepository.fetchAndStoreAnalyticsJwt()) {
                    is ApiResponse.Success -> {
                        logger.d(TAG, "Analytics JWT fetched successfully during sync")
                    }
                    is ApiResponse.Failure -> {
                        // A failed fetch does not change the job result, so the next run checks
                        // the token again.
                        logger.w(TAG, "Failed to fetch analytics JWT during sync: ${result.error.message}")
                    }
                }
            }
            
            Result.success()

        } catch (e: Exception) {
            // Rethrowing lets cancellation propagate instead of being turned into a retry or
            // failure.
            if (e is CancellationException) {
                logger.e(TAG, "worker_cancelled", e)
                throw e
            }
            logger.e(TAG, "worker_failed attempt $runAttemptCount", e)
            // runAttemptCount starts at zero, so runs 0, 1 and 2 retry and the fourth run (count
            // 3) returns failure.
            if (runAttemptCount >= 3) {
                logger.e(TAG, "worker_retry_limit_reached", e)
                Result.failure()
            } else {
                Result.retry()
            }
        }
    }

    companion object {
        private val TAG = HeartbeatWorker::class.java.simpleName ?: "HeartbeatWorker"
    }
}
