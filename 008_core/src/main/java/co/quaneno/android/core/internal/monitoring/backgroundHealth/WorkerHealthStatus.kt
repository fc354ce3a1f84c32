package co.quaneno.android.core.internal.monitoring.backgroundHealth

import androidx.annotation.Keep

/**
 * Data class representing the health status of a component.
 *
 * @property workTag The work tag that identifies the component
 * @property state The health state of the component
 * @property workerState The worker state from WorkManager
 * @property details Additional details about the health state
 */@Keep
data class WorkerHealthStatus(
    val workTag: String,
    val state: HealthState,
    val workerState: WorkerState,
    val details: String? = null
)
