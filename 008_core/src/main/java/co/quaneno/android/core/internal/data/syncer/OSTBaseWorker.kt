/*
 * Gives coroutine workers a base that makes sure Koin is ready and logs cancellations before
 * handing the work to the subclass. doWork is final: it initializes Koin, attaches a completion
 * handler to the current coroutine job, and then returns whatever safeDoWork returns, so
 * subclasses implement only safeDoWork.
 */
package co.quaneno.android.core.internal.data.syncer

import android.content.Context
import android.os.Build
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.internal.di.KoinInstance
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job
import org.koin.core.component.inject

private val TAG = "OSTBaseWorker"

abstract class OSTBaseWorker(
    appContext: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams), OSTCoreKoinComponent {
    init {
        // Inicialización segura de Koin solo si no existe
        KoinInstance.ensureKoinInitialized(appContext, TAG)
    }

    protected abstract suspend fun safeDoWork(): Result

    final override suspend fun doWork(): Result {
        // Ensure Koin is initialized before the work runs.
        KoinInstance.ensureKoinInitialized(applicationContext, TAG)

        // This is resolved lazily, so the injection first happens inside the completion handler,
        // and only when a cancellation is logged.
        val logger: OSTLogHandler by inject()

        val job = currentCoroutineContext().job
        // The handler fires on normal, failed and cancelled completion alike. Only a
        // CancellationException cause is logged, together with the work id and isStopped.
        job.invokeOnCompletion { cause ->
            if (cause is CancellationException) {
                val stop =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // stopReason exists only from API 31 (S). Any exception thrown while
                        // reading it becomes null, which is logged as N/A.
                        runCatching { stopReason }.getOrNull()
                    } else {
                        null
                    }

                logger.w(
                    TAG,
                    "WORKER_CANCELLED",
                    mapOf(
                        "work_manager_id" to id,
                        "isStopped_flag" to isStopped,
                        "stop_reason_int" to (stop ?: "N/A"),
                    ),
                )
            }
        }
        return safeDoWork()
    }
}
