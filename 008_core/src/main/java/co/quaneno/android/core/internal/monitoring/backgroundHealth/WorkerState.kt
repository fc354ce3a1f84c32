package co.quaneno.android.core.internal.monitoring.backgroundHealth

import androidx.annotation.Keep
import androidx.work.WorkInfo

/**
 * Represents the WorkManager state of a worker.
 */@Keep
enum class WorkerState {
    ENQUEUED,
    RUNNING,
    SUCCEEDED,
    FAILED,
    BLOCKED,
    CANCELLED,
    NOT_SCHEDULED,
    UNKNOWN;

    /**
     * fromWorkInfoState never returns NOT_SCHEDULED or UNKNOWN, since they have no WorkInfo.State
     * counterpart. The when lists every WorkInfo.State with no else branch.
     */
    companion object {
        /**
         * Convert WorkInfo.State to WorkerState.
         *
         * @param state The WorkInfo.State
         * @return The equivalent WorkerState
         */
        fun fromWorkInfoState(state: WorkInfo.State): WorkerState = when (state) {
            WorkInfo.State.ENQUEUED -> ENQUEUED
            WorkInfo.State.RUNNING -> RUNNING
            WorkInfo.State.SUCCEEDED -> SUCCEEDED
            WorkInfo.State.FAILED -> FAILED
            WorkInfo.State.BLOCKED -> BLOCKED
            WorkInfo.State.CANCELLED -> CANCELLED
        }
    }
}
