package co.quaneno.android.core.monitoring.watchdog

import androidx.annotation.Keep
import androidx.work.WorkInfo

/**
 * Represents the state of a WorkManager worker
 */
@Keep
enum class WorkerState {
    /** Worker is enqueued and waiting to run */
    ENQUEUED,
    
    /** Worker is currently running */
    RUNNING,
    
    /** Worker completed successfully */
    SUCCEEDED,
    
    /** Worker failed */
    FAILED,
    
    /** Worker is blocked by other workers */
    BLOCKED,
    
    /** Worker was cancelled */
    CANCELLED,
    
    /** Worker is not scheduled */
    NOT_SCHEDULED,
    
    /** Unknown state */
    UNKNOWN;
    
    companion object {
        /**
         * Convert WorkInfo.State to WorkerState
         * @param state The WorkInfo state
         * @return The corresponding WorkerState
         */
        fun fromWorkInfoState(state: WorkInfo.State): WorkerState {
            // The when has no else branch, so it must list every WorkInfo.State. NOT_SCHEDULED and
            // UNKNOWN are never returned here; they can only be set by other code.
            return when (state) {
                WorkInfo.State.ENQUEUED -> ENQUEUED
                WorkInfo.State.RUNNING -> RUNNING
                WorkInfo.State.SUCCEEDED -> SUCCEEDED
                WorkInfo.State.FAILED -> FAILED
                WorkInfo.State.BLOCKED -> BLOCKED
                WorkInfo.State.CANCELLED -> CANCELLED
            }
        }
    }
}
