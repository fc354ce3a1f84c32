/*
 * Runs as a background job that first fetches new step data into local storage, then resolves the
 * patient and pushes walking bouts and daily step totals to the backend. With no patient
 * available, it retries until a cap and then ends successfully without a backend sync. A failed
 * bout sync or any exception goes through retryOrFail, which retries a bounded number of times
 * before failing. Cancellation is logged and rethrown.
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
import co.quaneno.android.core.monitoring.steps.WalkingBoutsRepository
import co.quaneno.android.core.platform.auth.AuthRepository
import java.util.concurrent.CancellationException
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

private const val TAG = "StepsSyncWorker"
/**
 * runAttemptCount starts at 0, so runs 0 to 4 retry and the sixth run, with count 5, ends without
 * a backend sync.
 */
private const val MAX_NO_PATIENT_ATTEMPTS = 5

internal class StepsSyncWorker(
    appContext: Context,
    workerParams: WorkerParameters,
) : BaseWorker(appContext, workerParams), KoinComponent {

    private val walkingBoutsRepository: WalkingBoutsRepository by inject()
    private val authRepository: AuthRepository by inject()
    private val logger: OSTLogHandler by inject()

    override suspend fun safeDoWork(): Result {
        logger.event(
            SdkEvent.WORKER_STARTED,
            tag = TAG,
            extras = mapOf("work" to "sync steps data"),
        )
        try {
            // Fetch new steps and store them locally
            walkingBoutsRepository.fetchAndStoreSteps(applicationContext)

            // Prefers the SDK's active patient id and falls back to parsing the id stored by the
            // auth repository; null only when both are missing.
            val patientId = OneStep.getActivePatientId()
                ?: authRepository.authenticatedPatientId?.let { OSTPatientId.fromString(it) }
            // If no patient is authenticated yet, retry rather than
            // silently dropping the sync. MAX_NO_PATIENT_ATTEMPTS caps the retries.
            if (patientId == null) {
                // Steps fetched above stay stored even on this path; success stops further
                // rescheduling of this work.
                return if (runAttemptCount >= MAX_NO_PATIENT_ATTEMPTS) {
                    logger.w(TAG, message = "no authenticated patient after $runAttemptCount attempts — skipping backend sync")
                    Result.success()
                } else {
                    logger.i(TAG, message = "no authenticated patient yet — retrying (attempt $runAttemptCount)")
                    Result.retry()
                }
            }

            // Push walking bouts to the backend
            val boutsSynced = walkingBoutsRepository.syncWalkingBouts(patientId)

            // Sync daily step totals
            walkingBoutsRepository.syncDailySteps(patientId)

            // Only the bout sync result picks the outcome; syncDailySteps returns nothing here
            // that is checked.
            return if (boutsSynced) {
                Result.success()
            } else {
                retryOrFail("partial failure: bouts sync returned false")
            }
        } catch (e: CancellationException) {
            logger.event(
                SdkEvent.WORKER_CANCELLED,
                tag = TAG,
                level = Log.ERROR,
                throwable = e,
            )
            throw e
        } catch (e: Exception) {
            logger.event(
                SdkEvent.WORKER_FAILED,
                tag = TAG,
                level = Log.ERROR,
                throwable = e,
                extras = mapOf("attempt" to runAttemptCount),
            )
            return retryOrFail(e.message)
        }
    }

    /**
     * A null reason is logged as an empty string.
     */
    private fun retryOrFail(reason: String?): Result {
        val msg = reason ?: ""
        // Runs 0, 1 and 2 retry; the fourth run, with count 3, fails permanently.
        return if (runAttemptCount >= 3) {
            logger.event(
                SdkEvent.WORKER_RETRY_LIMIT_REACHED,
                tag = TAG,
                level = Log.WARN,
                extras = mapOf("reason" to msg),
            )
            Result.failure()
        } else {
            logger.event(
                SdkEvent.WORKER_FAILED,
                tag = TAG,
                level = Log.WARN,
                extras = mapOf("reason" to msg, "will_retry" to true),
            )
            Result.retry()
        }
    }
}
