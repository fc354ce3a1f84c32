/*
 * Runs one background sync of collected data for a patient and reports the outcome to the work
 * scheduler. safeDoWork picks the patient ID, passes its value to the background repository's
 * sync, and maps the result or any thrown exception to success, retry or failure. Two separate
 * attempt limits read the scheduler's runAttemptCount: one for a missing patient and one for
 * exceptions. Collaborators are injected lazily from Koin, so they are only resolved when the work
 * first touches them.
 */
package co.quaneno.android.core.monitoring.syncer

import android.content.Context
import android.util.Log
import androidx.work.WorkerParameters
import co.quaneno.android.core.OSTPatientId
import co.quaneno.android.core.OneStep
import co.quaneno.android.core.common.BaseWorker
import co.quaneno.android.core.common.analytics.SdkEvent
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.monitoring.background.BgRepository
import co.quaneno.android.core.platform.auth.AuthRepository
import java.util.concurrent.CancellationException
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Worker that syncs collected heartbeat data and features.
 */
class BgSyncWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : BaseWorker(appContext, workerParams), KoinComponent {
    private val logger by inject<OSTLogHandler>()

    private val bgRepository by inject<BgRepository>()
    private val authRepository by inject<AuthRepository>()

    companion object {
        private val TAG = BgSyncWorker::class.java.simpleName ?: "BgSyncWorker"

        // Attempts without an authenticated patient before the work gives up.
        private const val MAX_NO_PATIENT_ATTEMPTS = 5
    }

    override suspend fun safeDoWork(): Result {
        try {
            logger.event(
                event = SdkEvent.WORKER_STARTED,
                tag = TAG,
                extras = mapOf("work" to "heartbeat and features sync")
            )
            // Fall back to the authenticated patient when no active patient is set;
            // without either, retry (bounded) until one is available.
            val patientId = OneStep.getActivePatientId()
                ?: authRepository.authenticatedPatientId?.let { OSTPatientId.fromString(it) }
            if (patientId == null) {
                // runAttemptCount starts at 0, so attempts 0 through 4 retry and the run with
                // count 5 fails, giving at most six runs before giving up.
                return if (runAttemptCount < MAX_NO_PATIENT_ATTEMPTS) {
                    logger.i(
                        TAG,
                        "no authenticated patient yet — retrying (attempt $runAttemptCount)"
                    )
                    Result.retry()
                } else {
                    logger.w(
                        TAG,
                        "no authenticated patient after $runAttemptCount attempts — giving up"
                    )
                    Result.failure()
                }
            }
            // Only the patient's raw value is passed on; any exception thrown here or while
            // resolving the ID above falls into the catch below and counts toward its own limit.
            bgRepository.syncCollectedData(patientId.value)
            return Result.success()
        } catch (e: Exception) {
            // Rethrowing keeps a cancelled run from being turned into a retry or failure result,
            // so the cancellation reaches the caller.
            if (e is CancellationException) {
                logger.event(
                    event = SdkEvent.WORKER_CANCELLED,
                    tag = TAG,
                    Log.ERROR,
                    throwable = e
                )
                throw e
            }
            logger.event(
                event = SdkEvent.WORKER_FAILED,
                tag = TAG,
                Log.ERROR,
                throwable = e,
                extras = mapOf("attempt" to runAttemptCount)
            )
            // With the same zero-based count, exceptions on attempts 0, 1 and 2 retry and one on
            // attempt 3 fails; this limit is lower than the no-patient one.
            return if (runAttemptCount >= 3) {
                logger.event(
                    event = SdkEvent.WORKER_RETRY_LIMIT_REACHED,
                    tag = TAG,
                    Log.ERROR,
                    throwable = e
                )
                Result.failure()
            } else {
                Result.retry()
            }
        }
    }
}
