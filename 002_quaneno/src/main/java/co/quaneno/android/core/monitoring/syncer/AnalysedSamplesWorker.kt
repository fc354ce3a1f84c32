/*
 * Runs a WorkManager job that fetches daily background records for the current patient. It first
 * takes the active patient id and falls back to parsing the authenticated id. A missing patient
 * causes retries up to MAX_NO_PATIENT_ATTEMPTS, and other errors cause retries until the attempt
 * count reaches 3. Cancellation is logged and then rethrown.
 */
package co.quaneno.android.core.monitoring.syncer

import android.content.Context
import android.util.Log
import androidx.work.WorkerParameters
import co.quaneno.android.core.OSTPatientId
import co.quaneno.android.core.OneStep
import co.quaneno.android.core.common.BaseWorker
import co.quaneno.android.core.common.analytics.SdkEvent
import co.quaneno.android.core.common.di.OSTCoreKoinComponent
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.monitoring.background.BgRepository
import co.quaneno.android.core.platform.auth.AuthRepository
import java.util.concurrent.CancellationException
import org.koin.core.component.inject

class AnalysedSamplesWorker(appContext: Context, workerParams: WorkerParameters) :
    BaseWorker(appContext, workerParams), OSTCoreKoinComponent {

    private val logger by inject<OSTLogHandler>()
    private val bgRepository by inject<BgRepository>()
    private val authRepository by inject<AuthRepository>()

    /**
     * Returns success only when fetchDailyBackgroundRecords finishes without throwing.
     */
    override suspend fun safeDoWork(): Result {
        return try {
            logger.event(SdkEvent.WORKER_STARTED, TAG, extras = mapOf("work" to "fetch daily BG results"))
            // The authenticated id is parsed only when getActivePatientId returns null, and
            // patientId stays null if both sources are empty.
            val patientId = OneStep.getActivePatientId()
                ?: authRepository.authenticatedPatientId?.let { OSTPatientId.fromString(it) }
            if (patientId == null) {
                // No patient available yet: retry with backoff, but cap the retries so the work
                // doesn't requeue forever.
                return if (runAttemptCount >= MAX_NO_PATIENT_ATTEMPTS) {
                    // runAttemptCount starts at 0, so a cap of 5 gives up on the sixth run, after
                    // five retries.
                    logger.w(TAG, "no authenticated patient after $runAttemptCount attempts — giving up")
                    Result.failure()
                } else {
                    logger.i(TAG, "no authenticated patient yet — retrying (attempt $runAttemptCount)")
                    Result.retry()
                }
            }
            // Past the null check the compiler knows patientId is non-null, so value is read
            // directly.
            bgRepository.fetchDailyBackgroundRecords(patientId.value)
            Result.success()
        } catch (e: Exception) {
            // Cancellation is rethrown, not turned into a retry, so the cancellation reaches
            // WorkManager and is not treated as a failure.
            if (e is CancellationException) {
                logger.event(SdkEvent.WORKER_CANCELLED, TAG, throwable = e, level = Log.ERROR)
                throw e
            } else {
                logger.event(
                    SdkEvent.WORKER_FAILED,
                    TAG,
                    throwable = e,
                    level = Log.ERROR,
                    extras = mapOf("attempt" to runAttemptCount)
                )
                // Counts 0, 1 and 2 retry, and count 3 fails, so an error allows three retries,
                // two fewer than the no-patient cap.
                if (runAttemptCount >= 3) {
                    logger.event(SdkEvent.WORKER_RETRY_LIMIT_REACHED, TAG, throwable = e, level = Log.ERROR)
                    Result.failure()
                } else {
                    Result.retry()
                }
            }
        }
    }

    companion object {
        /**
         * simpleName can be null for anonymous or local classes, so the literal name is a
         * fallback.
         */
        val TAG: String = AnalysedSamplesWorker::class.simpleName ?: "AnalysedSamplesWorker"

        // Retry cap while no authenticated patient is available
        private const val MAX_NO_PATIENT_ATTEMPTS = 5
    }
}
