/*
 * Runs one event upload cycle as a WorkManager job and turns its outcome into a WorkManager
 * result. A failure returned by the pipeline always leads to a retry. An exception thrown from the
 * cycle is logged, then rethrown if it is a cancellation, or retried until the attempt limit from
 * the feature settings is reached. The logger, pipeline and feature settings come from Koin
 * lazily, on first use.
 */
package co.quaneno.android.core.common.ingest

import android.content.Context
import android.util.Log
import androidx.work.WorkerParameters
import co.quaneno.android.core.common.BaseWorker
import co.quaneno.android.core.common.analytics.SdkEvent
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.platform.features.FeaturesRepository
import co.quaneno.kmp.ingest.IngestPipeline
import java.util.concurrent.CancellationException
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class EventsUploadWorker(
    appContext: Context,
    workerParams: WorkerParameters,
) : BaseWorker(appContext, workerParams), KoinComponent {
    private val logger: OSTLogHandler by inject()
    private val ingestPipeline: IngestPipeline by inject()
    private val featuresRepository: FeaturesRepository by inject()

    override suspend fun safeDoWork(): Result {
        return try {
            // The start event is logged inside the try, so an exception from the logger itself
            // lands in the catch below, the same way an upload error would.
            logger.event(
                event = SdkEvent.WORKER_STARTED,
                tag = TAG,
                extras = mapOf("work" to "events upload"),
            )
            // A failure returned here always gives a retry and is never checked against the
            // attempt limit; only thrown exceptions reach that check.
            ingestPipeline.runUploadCycle()
                .fold(
                    onSuccess = { Result.success() },
                    onFailure = { error ->
                        logger.event(
                            event = SdkEvent.WORKER_FAILED,
                            tag = TAG,
                            level = Log.WARN,
                            extras =
                            mapOf(
                                "attempt" to runAttemptCount,
                                "error" to (error.message ?: ""),
                            ),
                        )
                        Result.retry()
                    },
                )
        } catch (e: Exception) {
            // Cancellation is rethrown instead of being turned into a result, so the work ends as
            // cancelled rather than being scheduled for a retry.
            if (e is CancellationException) {
                logger.event(
                    event = SdkEvent.WORKER_CANCELLED,
                    tag = TAG,
                    level = Log.ERROR,
                    throwable = e,
                )
                throw e
            }
            logger.event(
                event = SdkEvent.WORKER_FAILED,
                tag = TAG,
                level = Log.ERROR,
                throwable = e,
                extras = mapOf("attempt" to runAttemptCount),
            )
            // Give up once the configured number of attempts has been used
            if (runAttemptCount >= featuresRepository.features.value.ingestConfig.workerRetryLimit) {
                logger.event(
                    event = SdkEvent.WORKER_RETRY_LIMIT_REACHED,
                    tag = TAG,
                    level = Log.ERROR,
                    throwable = e,
                )
                // runAttemptCount is 0 on the first run, so with workerRetryLimit 3 the runs
                // counted 0, 1 and 2 retry and the run counted 3 ends here as a failure.
                Result.failure()
            } else {
                Result.retry()
            }
        }
    }

    companion object {
        private const val TAG = "EventsUploadWorker"
    }
}
