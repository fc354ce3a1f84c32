package co.quaneno.android.core.monitoring.watchdog

import androidx.annotation.Keep

/**
 * The health of the worker behind [workTag], with its WorkManager state.
 */
@Keep
data class WorkerHealthStatus(
    val workTag: String,
    val state: HealthState,
    val workerState: WorkerState,
    val details: String? = null
)
