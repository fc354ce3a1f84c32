package co.quaneno.android.core.common

import android.content.Context
import android.os.Build
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import co.quaneno.android.core.common.di.KoinInstance
import co.quaneno.android.core.common.di.OSTCoreKoinComponent
import co.quaneno.android.core.common.logging.OSTLogHandler
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job
import org.koin.core.component.KoinScopeComponent
import org.koin.mp.KoinPlatformTools

/**
 * Shared by every subclass, so cancellation logs tell workers apart only by their id.
 */
private const val TAG = "BaseWorker"

/**
 * A base class for workers that automatically initializes Koin.
 */
abstract class BaseWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams), OSTCoreKoinComponent {


  init {
    KoinInstance.ensureKoinInitialized(appContext, TAG)
  }

  /** Ensures Koin is initialized, logs cancellation of the job, then runs [safeDoWork]. */
  final override suspend fun doWork(): Result {
    // Repeated so Koin is ready before the logger and safeDoWork use it.
    KoinInstance.ensureKoinInitialized(applicationContext, TAG)

    // Lazy, so Koin is queried only when a cancellation has to be logged.
    val logger: Lazy<OSTLogHandler> = lazy(KoinPlatformTools.defaultLazyMode()) {
      if (this is KoinScopeComponent) {
        scope.get()
      } else {
        getKoin().scopeRegistry.rootScope.get()
      }
    }

    // Registered before safeDoWork runs, so a cancellation during it is logged; other completions,
    // failures included, log nothing.
    currentCoroutineContext().job.invokeOnCompletion { throwable ->
      if (throwable is CancellationException) {

        // Only try to get stopReason on Android 12 (API 31) or higher.
        // On older versions, we will pass null instead.
        val actualStopReason: Int? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // API 31
            // stopReason can throw here; a failure becomes null and is logged as "N/A".
            runCatching {
            stopReason // This is the actual worker property
          }.getOrNull()         } else {
          null        }

        logger.value.w(
          TAG,
          "WORKER_CANCELLED",
          mapOf(
            "work_manager_id" to id, // Worker's own ID
            "isStopped_flag" to isStopped,
            // Store the result of our safe check. If it's null, it will indicate unavailability.
            "stop_reason_int" to (actualStopReason ?: "N/A")
          )
        )
      }
    }

    return safeDoWork()
  }

  /**
   * Subclasses implement this (replacement for [doWork] with Koin ready).
   */
  protected abstract suspend fun safeDoWork(): Result
}
