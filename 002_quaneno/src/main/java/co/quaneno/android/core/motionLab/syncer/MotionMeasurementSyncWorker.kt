/*
 * Runs one background sync of motion measurement data and turns the outcome into a WorkManager
 * result. safeDoWork picks a patient id, preferring the active patient over the authenticated one.
 * It passes that id to the repository's sync, or calls syncPendingUploads when neither source
 * yields an id. Cancellation is logged and rethrown. Any other exception is logged and becomes a
 * retry until the attempt limit is reached, then a failure.
 */
package co.quaneno.android.core.motionLab.syncer

import android.content.Context
import android.util.Log
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import co.quaneno.android.core.OSTPatientId
import co.quaneno.android.core.OneStep
import co.quaneno.android.core.common.BaseWorker
import co.quaneno.android.core.common.analytics.SdkEvent
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.motionLab.data.repository.MotionMeasurementRepository
import co.quaneno.android.core.platform.auth.AuthRepository
import java.util.concurrent.CancellationException
import org.koin.core.component.inject

/**
 * WorkManager worker for syncing motion measurement data.
 *
 * Syncs the active or authenticated patient's measurements, or pending uploads when no patient is known.
 * Failures are retried until the run attempt count reaches 3.
 *
 * @constructor Injected parameters from WorkManager.
 */
public class MotionMeasurementSyncWorker(
    appContext: Context,
    workerParams: WorkerParameters,
) : BaseWorker(appContext, workerParams) {
    public companion object {
        private val TAG = MotionMeasurementSyncWorker::class.java.simpleName ?: "MotionMeasurementSyncWorker"
    }

    private val logger: OSTLogHandler by inject()
    private val motionMeasurementRepository: MotionMeasurementRepository by inject()

    private val authRepository: AuthRepository by inject()

    override suspend fun safeDoWork(): ListenableWorker.Result {
        return try {
            logger.event(
                SdkEvent.WORKER_STARTED,
                TAG,
                extras = mapOf("work" to "sync motion measurements"),
            )

            // The authenticated id is read and parsed only when no active patient is set.
            val patientId = OneStep.Companion.getActivePatientId()
                ?: authRepository.authenticatedPatientId?.let { OSTPatientId.fromString(it) }

            when (patientId) {
                null -> motionMeasurementRepository.syncPendingUploads()
                else -> motionMeasurementRepository.sync(patientId = patientId)
            }

            ListenableWorker.Result.success()
        } catch (e: Exception) {
            // Rethrowing lets cancellation propagate rather than being counted as a failed attempt
            // and turned into a retry or failure.
            if (e is CancellationException) {
                logger.event(
                    SdkEvent.WORKER_CANCELLED,
                    TAG,
                    Log.ERROR,
                    throwable = e,
                )
                throw e
            }

            logger.event(
                SdkEvent.WORKER_FAILED,
                TAG,
                Log.ERROR,
                throwable = e,
                extras = mapOf("attempt" to runAttemptCount),
            )
            // WorkManager counts runAttemptCount from 0, so runs with counts 0, 1 and 2 retry and
            // the run with count 3 fails, allowing at most four runs in total.
            if (runAttemptCount >= 3) {
                logger.event(
                    SdkEvent.WORKER_RETRY_LIMIT_REACHED,
                    TAG,
                    Log.ERROR,
                    throwable = e,
                )
                ListenableWorker.Result.failure()
            } else {
                ListenableWorker.Result.retry()
            }
        }
    }
}
